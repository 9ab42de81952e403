package com.galrelor.android.api.common.odata;

import android.net.Uri;
import android.text.TextUtils;

import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;

/**
 * Appends OData query options to a feed URL.
 */
public class ODataUriBuilder {

    /**
     * Appends $filter with all the segments joined by "and"; no filters append nothing.
     */
    public static Uri.Builder appendFilters(Uri.Builder builder, ODataFilters filters) {
        if (filters != null && !filters.getSegments().isEmpty()) {
            builder.appendQueryParameter("$filter", TextUtils.join(" and ", filters.getSegments()));
        }
        return builder;
    }

    /**
     * Appends $orderby with the clauses in order; no ordering appends nothing.
     */
    public static Uri.Builder appendOrderBy(Uri.Builder builder, ODataOrderBy orderBy) {
        if (orderBy != null && !orderBy.getClauses().isEmpty()) {
            builder.appendQueryParameter("$orderby", TextUtils.join(",", orderBy.getClauses()));
        }
        return builder;
    }
}
