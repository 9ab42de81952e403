/*
 * Turns schedule items into bookable slots using a shared list of session times. The session times
 * only count for their time of day: getActiveSessionTimesForItem moves each one onto an item's
 * start date and keeps those inside a window. splitScheduleItemsByTimeLength uses those times to
 * move each item's start to the first session time. It then either cuts the item into clones of
 * default session length or clamps it to the last session time. The input items are changed in
 * place, and the clones or the same objects are returned.
 */
package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleItemHelper {

    /**
     * Returns an empty list when sessionTimes is null or empty, and leaves out items with no
     * session time between their start and bookable end.
     */
    public static List<ScheduleItem> splitScheduleItemsByTimeLength( List<ScheduleItem> scheduleItems, List<Time> sessionTimes, boolean splitByTimeLength) {
        List<ScheduleItem> items = new ArrayList<>();

        if (sessionTimes == null || sessionTimes.size() <= 0) {
            return items;
        }

        for (ScheduleItem scheduleItem : scheduleItems) {
            Date bookableEndDateTime = scheduleItem.getBookableEndDateTime();
            List<Time> timesForItem = getActiveSessionTimesForItem(
                    scheduleItem.getStartDateTime(),
                    bookableEndDateTime,
                    sessionTimes);

            if (timesForItem.size() <= 0) {
                continue;
            }

            // The first projected time, not the item's original start, anchors every slot below.
            scheduleItem.setStartDateTime(timesForItem.get(0).getDateTime());

            if (splitByTimeLength) {
                long startTime = scheduleItem.getStartDateTime().getTime();
                long endTime = scheduleItem.getBookableEndDateTime().getTime();
                // Default length in minutes turned into milliseconds; each loop pass advances
                // startTime by this step until it passes the bookable end.
                long timeLength = scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000;

                // Example: start 9:00, bookable end 10:00, length 30, times every 15 minutes from
                // 9:00 to 10:00. This gives slots 9:00–9:30 (bookable to 9:30), 9:30–10:00 (to
                // 10:00) and 10:00–10:30 (to 10:00), and the loop stops at 10:30.
                while (startTime <= endTime) {
                    ScheduleItem item = scheduleItem.clone();
                    Date startDate = new Date(startTime);

                    item.setStartDateTime(startDate);
                    item.setEndDateTime(new Date(startTime + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
                    List<Time> times;
                    // A slot running past the bookable end only looks for times up to the bookable
                    // end, so no time after it is counted.
                    if (bookableEndDateTime.before(item.getEndDateTime())) {
                        times = getActiveSessionTimesForItem(
                                item.getStartDateTime(),
                                bookableEndDateTime,
                                timesForItem);
                    } else {
                        times = getActiveSessionTimesForItem(
                                item.getStartDateTime(),
                                item.getEndDateTime(),
                                timesForItem);
                    }

                    // Move the slot to the first active session time within it
                    if (times.size() > 0) {
                        Time time = times.get(0);

                        // When the slot starts before its first session time, startTime itself
                        // jumps forward, so every later slot shifts by the same amount.
                        if (startDate.before(time.getDateTime())) {
                            startTime = time.getDateTime().getTime();
                            item.setStartDateTime(time.getDateTime());
                            item.setEndDateTime(new Date(startTime + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
                            times = getActiveSessionTimesForItem(
                                    item.getStartDateTime(),
                                    item.getEndDateTime(),
                                    timesForItem);
                        }

                        // The slot's bookable end becomes its last session time when the original
                        // bookable end allows it, and otherwise falls back to the slot start.
                        Date lastTime = times.get(times.size() - 1).getDateTime();
                        if (scheduleItem.getBookableEndDateTime().compareTo( lastTime ) >= 0) {
                            item.setBookableEndDateTime(lastTime);
                        } else {
                            item.setBookableEndDateTime(startDate);
                        }

                        items.add(item);
                    }


                    // Slots without any session time are skipped, but the step still advances.
                    startTime += timeLength;
                }
            } else {
                // Callers use the first and last elements as earliest and latest, so session times
                // are expected in ascending time-of-day order.
                Date lastTime = timesForItem.get(timesForItem.size() - 1).getDateTime();
                if (scheduleItem.getBookableEndDateTime().after(lastTime)) {
                    scheduleItem.setBookableEndDateTime(lastTime);
                }

                // Without splitting, the end is the clamped bookable end plus one default session
                // length.
                scheduleItem.setEndDateTime(new Date(scheduleItem.getBookableEndDateTime().getTime() + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
                items.add(scheduleItem);
            }
        }

        return items;
    }

    /**
     * Returns new Time objects; the input list is not changed, and its order is kept.
     */
    public static List<Time> getActiveSessionTimesForItem( Date startDate, Date endDate, List<Time> times) {
        List<Time> activeTimes = new ArrayList<>();
        // Calendars use the default time zone, so the time of day is taken in local time.
        Calendar calendarSession = new GregorianCalendar();
        Calendar calendarStart = new GregorianCalendar();
        Calendar calendarEnd = new GregorianCalendar();
        calendarStart.setTime(startDate);
        calendarEnd.setTime(endDate);

        for (Time time : times) {
            calendarSession.setTime(time.getDateTime());
            // Year, month and day come from startDate and the time of day from the session, so
            // 18:30 on any date becomes 18:30 on the start date.
            calendarSession.set(Calendar.YEAR, calendarStart.get(Calendar.YEAR));
            calendarSession.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH));
            calendarSession.set(Calendar.DATE, calendarStart.get(Calendar.DATE));

            // Both bounds are inclusive. When endDate falls on a later day, every time of day at
            // or after the start's time still matches.
            if (calendarSession.compareTo(calendarStart) >= 0 && calendarSession.compareTo(calendarEnd) <= 0) {
                Time t = new Time();
                // getTime yields a fresh Date, which lets one Calendar be reused for every entry.
                t.setDateTime(calendarSession.getTime());
                activeTimes.add(t);
            }
        }

        return activeTimes;
    }

    /**
     * Matches only on exact millisecond equality of the Date values.
     */
    public static boolean isActiveTime( List<Time> activeTimes, Date date) {
        for (Time time : activeTimes) {
            if (time.getDateTime().equals(date)) {
                return true;
            }
        }

        return false;
    }
}
