/*
 * One choice within an ItemOption: its name, its value and a map of extra string properties, all
 * read-only.
 */
package com.galrelor.android.api.sales.model.pos.catalog;

import java.util.Map;

public class ItemOptionItem {
    private String name;
    private String value;
    private Map<String, String> properties;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
