package com.galrelor.connect.utils;

public class CompareUtils {

    /**
     * Orders by presence only: a null value comes after a non-null one, two present (or two null) values are equal.
     */
    public static int compare(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        }
        return o2 == null ? -1 : 0;
    }
}
