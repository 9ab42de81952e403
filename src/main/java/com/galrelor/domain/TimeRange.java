/*
 * A half-open span from start to end, handed out as Calendars in the device's default time zone
 * and locale.
 */
package com.galrelor.domain;

import java.util.Calendar;
import java.util.Date;

public class TimeRange {
    private Date start;
    private Date end;

    public Calendar getStartAsCalendar() {
        return toCalendar(start);
    }

    public Calendar getEndAsCalendar() {
        return toCalendar(end);
    }

    /** Whether the moment lies in the range (its end excluded). */
    public boolean contains(Calendar time) {
        // Start is inside and end is not: for 9:00 to 10:00, 9:00 is contained and 10:00 is not.
        // Both start and end must be set.
        return !time.getTime().before(start) && time.getTime().before(end);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
