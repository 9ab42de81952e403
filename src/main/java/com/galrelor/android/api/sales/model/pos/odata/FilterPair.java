package com.galrelor.android.api.sales.model.pos.odata;

import com.galrelor.android.api.sales.model.pos.ODataFilters;

import java.util.Locale;

/**
 * A property compared with a value, e.g. {@code ItemType eq 'Package'}.
 */
public class FilterPair extends ODataFilters.FilterSegment {
    private String property;
    private ODataFilters.FilterType type;
    // the value as an OData literal: strings quoted, numbers and booleans as they are
    private String value;

    public FilterPair(String property, ODataFilters.FilterType type, Object value) {
        this.property = property;
        this.type = type;
        this.value = value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
    }

    @Override
    public String getKey() {
        return property;
    }

    @Override
    public String toString() {
        return property + " " + type.name().toLowerCase(Locale.US) + " " + value;
    }
}
