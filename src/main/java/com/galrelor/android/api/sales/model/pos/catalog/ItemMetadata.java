/*
 * One key/value entry of a metadata template, with its rules; value is the only field with a
 * setter, so it can be overwritten after reading.
 */
package com.galrelor.android.api.sales.model.pos.catalog;

import java.io.Serializable;

public class ItemMetadata implements Serializable {
    private String key;
    private String value;
    private ItemMetadataRule[] rules;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ItemMetadataRule[] getRules() {
        return rules;
    }
}
