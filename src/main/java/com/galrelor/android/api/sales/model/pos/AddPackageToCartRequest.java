/*
 * Request body holding one catalog package, which stays null until setCatalogPackage is called.
 */
package com.galrelor.android.api.sales.model.pos;

import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;

public class AddPackageToCartRequest {
    private CatalogPackage catalogPackage;

    public void setCatalogPackage(CatalogPackage catalogPackage) {
        this.catalogPackage = catalogPackage;
    }
}
