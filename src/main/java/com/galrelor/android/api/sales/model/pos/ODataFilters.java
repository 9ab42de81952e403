package com.galrelor.android.api.sales.model.pos;

import java.util.ArrayList;
import java.util.List;

/**
 * The $filter of a catalog feed: segments that must all hold.
 */
public class ODataFilters {

    public enum FilterType {
        EQ
    }

    public enum Operator {
        AND
    }

    /**
     * One term of a filter; its toString() is its OData text.
     */
    public abstract static class FilterSegment {
        /**
         * @return what the segment filters: a segment with the same key replaces it
         */
        public abstract String getKey();
    }

    private List<FilterSegment> segments = new ArrayList<>();

    public List<FilterSegment> getSegments() {
        return segments;
    }

    /**
     * Adds the segment, or replaces the segment with the same key.
     */
    public void addOrSet(FilterSegment segment) {
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getKey().equals(segment.getKey())) {
                segments.set(i, segment);
                return;
            }
        }

        segments.add(segment);
    }
}
