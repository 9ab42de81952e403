/*
 * Composite filter segment whose text is its children's text joined by the lowercased operator
 * inside parentheses. For example, two pairs under AND render as "(A eq 1 and B eq 2)".
 */
package com.galrelor.android.api.sales.model.pos.odata;

import com.galrelor.android.api.sales.model.pos.ODataFilters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Segments joined by one operator, in parentheses.
 */
public class FilterGrouping extends ODataFilters.FilterSegment {
    private ODataFilters.Operator operator;
    private List<ODataFilters.FilterSegment> segments = new ArrayList<>();

    public FilterGrouping(ODataFilters.Operator operator) {
        this.operator = operator;
    }

    public FilterGrouping add(ODataFilters.FilterSegment segment) {
        segments.add(segment);
        return this;
    }

    @Override
    public String getKey() {
        // The key is the full text, so ODataFilters.addOrSet replaces a grouping only with one
        // that renders the same; adding segments later changes the key.
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("(");
        for (ODataFilters.FilterSegment segment : segments) {
            // A length above 1 means a segment already follows the opening parenthesis, so the
            // operator goes only between segments; an empty grouping renders as "()".
            if (builder.length() > 1) {
                // Locale.US keeps the lowercased operator in ASCII whatever the device locale.
                builder.append(' ').append(operator.name().toLowerCase(Locale.US)).append(' ');
            }
            builder.append(segment);
        }
        return builder.append(')').toString();
    }
}
