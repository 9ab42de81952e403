/*
 * Supplies a comparator that sorts classes by start date and breaks ties by end date, placing a
 * missing date after any present one.
 */
package com.galrelor.domain.comparator;

import com.galrelor.domain.ClassTypeObject;

import java.util.Comparator;

public class ClassObjectOrderHelper {

    /** Orders classes by start, then by end; classes without dates last. */
    public static Comparator<ClassTypeObject> getClassDateTimeComparator() {
        return new Comparator<ClassTypeObject>() {
            @Override
            public int compare(ClassTypeObject a, ClassTypeObject b) {
                int result = compareDates(a.getStartDate(), b.getStartDate());
                return result != 0 ? result : compareDates(a.getEndDate(), b.getEndDate());
            }
        };
    }

    private static int compareDates(java.util.Date a, java.util.Date b) {
        if (a == null || b == null) {
            // Two nulls count as equal, so a tie falls through to the end dates. A null a returns
            // 1, so a class with no start sorts after one starting at 9:00.
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        return a.compareTo(b);
    }
}
