/*
 * Holds a list of class schedules for enrollments together with the inherited status and paging
 * values, and offers a comparator that orders schedules chronologically by start date and then
 * start time.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GetEnrollmentsResponse extends BaseMindBodyResponse {

    private List<ClassSchedule> enrollments;

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    /**
     * Ascending order class by start date, then by start time
     */
    public static Comparator<ClassSchedule> getClassScheduleByDate() {
        return new Comparator<ClassSchedule>() {
            @Override
            public int compare(ClassSchedule lhs, ClassSchedule rhs) {
                int dateCompare;
                Date startLhs = lhs.getStartDate();
                Date startRhs = rhs.getStartDate();
                Date startTimeLhs = lhs.getStartTime();
                Date startTimeRhs = rhs.getStartTime();
                // Schedules with no start date sort after dated ones; two undated schedules
                // compare equal without looking at their times.
                if (startLhs == null && startRhs == null) {
                    dateCompare = 0;
                } else if (startLhs == null && startRhs != null) {
                    dateCompare = 1;
                } else if (startLhs != null && startRhs == null) {
                    dateCompare = -1;
                } else {
                    dateCompare = startLhs.compareTo(startRhs);
                    // The same start date falls back to start time: a missing left time puts the
                    // left schedule after, otherwise a missing right time puts the right one
                    // after, else times compare ascending. For example, two classes on one day at
                    // 09:00 and 18:00 yield a negative result, so 09:00 comes first.
                    if (dateCompare == 0) {
                        if (startTimeLhs == null) {
                            dateCompare = 1;
                        } else if (startTimeRhs == null) {
                            dateCompare = -1;
                        } else {
                            dateCompare = startTimeLhs.compareTo(startTimeRhs);
                        }
                    } else {
                        dateCompare = startLhs.compareTo(startRhs);
                    }
                }
                return dateCompare;
            }
        };
    }

    @Override
    public String toString() {
        // Includes isSuccess() in the text, which the other response strings here omit.
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }



}
