/*
 * Holds a list of visits with the inherited status, message and paging fields, and supplies a
 * comparator that orders visits by start date and time with undated visits last.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetVisitsResponse extends BaseMindBodyResponse {

    private List<Visit> visits;

    /**
     * @return Returns the visits.
     */
    public List<Visit> getVisits() {
        return visits;
    }

    /**
     * @param visits The visits to set.
     */
    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    /**
     * Nulls go last, as in the session type comparator, though the null checks run in the opposite
     * order: a null left side returns 1, a null right side returns -1, and two nulls tie.
     * Otherwise the start times are ordered by their own compareTo.
     */
    public static Comparator<Visit> getVisitComparatorByDate() {
        return new Comparator<Visit>() {
            @Override
            public int compare(Visit lhs, Visit rhs) {

                if (lhs.getStartDateTime() == null && rhs.getStartDateTime() == null) {
                    return 0;
                }
                if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null) {
                    return 1;
                }
                if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null) {
                    return -1;
                }
                return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
            }
        };
    }

    @Override
    public String toString() {
        return "GetVisitsResponse [visits=" + visits + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + "]";
    }
}
