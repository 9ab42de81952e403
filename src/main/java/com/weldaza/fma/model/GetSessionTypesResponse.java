/*
 * Holds a list of session types alongside the status, message and paging fields inherited from the
 * base response. It also supplies a comparator that orders session types by program ID, putting
 * entries without one at the end.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetSessionTypesResponse extends BaseMindBodyResponse {

    private List<SessionType> sessionTypes;

    /**
     * @return Returns the sessionTypes.
     */
    public List<SessionType> getSessionTypes() {
        return sessionTypes;
    }

    /**
     * @param sessionTypes The sessionTypes to set.
     */
    public void setSessionTypes(List<SessionType> sessionTypes) {
        this.sessionTypes = sessionTypes;
    }

    /**
     * Builds a new comparator on each call. Non-null program IDs are ordered by their own
     * compareTo and come before null ones, and two nulls tie, so IDs 5, null, 2 sort as 2, 5,
     * null.
     */
    public static Comparator<SessionType> getSessionTypeComparatorByProgramID() {
        return new Comparator<SessionType>() {
            @Override
            public int compare(SessionType lhs, SessionType rhs) {

                if (lhs.getProgramID() == null && rhs.getProgramID() == null) {
                    return 0;
                }
                if (lhs.getProgramID() != null && rhs.getProgramID() == null) {
                    return -1;
                }
                if (lhs.getProgramID() == null && rhs.getProgramID() != null) {
                    return 1;
                }
                return lhs.getProgramID().compareTo(rhs.getProgramID());
            }
        };
    }

    @Override
    public String toString() {
        return "GetSessionTypesResponse [sessionTypes=" + sessionTypes + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + "]";
    }
}
