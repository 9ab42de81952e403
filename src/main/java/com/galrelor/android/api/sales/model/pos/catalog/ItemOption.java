package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * The choices for one metadata value of an item, e.g. the gift card layouts.
 */
public class ItemOption {
    private String metadataType;
    private ItemOptionItem[] items;

    public String getMetadataType() {
        return metadataType;
    }

    public ItemOptionItem[] getItems() {
        return items;
    }
}
