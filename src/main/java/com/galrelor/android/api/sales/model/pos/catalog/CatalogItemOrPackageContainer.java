/*
 * With no setters, both fields come only from parsed JSON, and either may be null.
 */
package com.galrelor.android.api.sales.model.pos.catalog;

import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.google.gson.annotations.SerializedName;

/**
 * A catalog feed entry: an item or a package.
 */
public class CatalogItemOrPackageContainer {
    private CatalogItem item;
    /**
     * The JSON key "package" is a Java keyword, so the field needs another name.
     */
    @SerializedName("package")
    private CatalogPackage catalogPackage;

    public CatalogItem getItem() {
        return item;
    }

    public CatalogPackage getPackage() {
        return catalogPackage;
    }
}
