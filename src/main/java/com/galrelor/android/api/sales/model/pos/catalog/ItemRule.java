package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * A restriction on an item, e.g. "LocationRestrictions" with the location ids it is sold at.
 */
public class ItemRule {
    private String rule;
    private String[] values;

    public String getRule() {
        return rule;
    }

    public String[] getValues() {
        return values;
    }
}
