package com.galrelor.android.api.sales.model.pos.catalog;

import java.io.Serializable;

/**
 * A named set of key/value metadata, e.g. the "Pricing" template with its "Online" price.
 */
public class ItemMetadataTemplate implements Serializable {
    private String name;
    private ItemMetadata[] metadata;

    public String getName() {
        return name;
    }

    public ItemMetadata[] getMetadata() {
        return metadata;
    }
}
