package com.galrelor.android.api.sales.model.pos;

import java.util.ArrayList;
import java.util.List;

/**
 * The $orderby of a catalog feed: properties in order of precedence.
 */
public class ODataOrderBy {
    private List<String> clauses = new ArrayList<>();

    public ODataOrderBy add(String property, boolean descending) {
        clauses.add(property + (descending ? " desc" : " asc"));
        return this;
    }

    public List<String> getClauses() {
        return clauses;
    }
}
