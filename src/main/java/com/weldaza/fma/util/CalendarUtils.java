package com.weldaza.fma.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.galrelor.domain.ClassTypeObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.logging.AppLog;

/**
 * Puts classes, enrollments and appointments into the phone's calendar and takes them out again.
 * Each call needs the calendar permission and hands on to its listener when done.
 */
public class CalendarUtils {

    public static class CalendarEvent {
        private String title;
        private String location;
        private Date start;
        private Date end;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setStart(Date start) {
            this.start = start;
        }

        public void setEnd(Date end) {
            this.end = end;
        }
    }

    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void setToEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    public static void addToCalendar(FragmentActivity activity, ArrayList<ClassTypeObject> classes, DialogInterface.OnClickListener listener) {
        addEvents(toEvents(classes), listener, activity);
    }

    public static void addClassesToCalendar(FragmentActivity activity, ArrayList<ClassTypeObject> classes, DialogInterface.OnClickListener listener) {
        addToCalendar(activity, classes, listener);
    }

    /**
     * Adds each class of the enrollment, or the enrollment as one event when it lists no classes.
     */
    public static void addToCalendar(FragmentActivity activity, ClassSchedule schedule, DialogInterface.OnClickListener listener) {
        List<CalendarEvent> events = new ArrayList<>();
        String title = schedule.getClassDescription() != null ? schedule.getClassDescription().getName() : null;
        String location = schedule.getLocation() != null ? schedule.getLocation().getName() : null;
        if (schedule.getClasses() != null && !schedule.getClasses().isEmpty()) {
            for (ClassData classData : schedule.getClasses()) {
                events.add(createEvent(title, location, classData.getStartDateTime(), classData.getEndDateTime()));
            }
        } else {
            events.add(createEvent(title, location, schedule.getStartDate(), schedule.getEndDate()));
        }
        addEvents(events, listener, activity);
    }

    public static void removeFromCalendar(FragmentActivity activity, ArrayList<ClassTypeObject> classes, DialogInterface.OnClickListener listener) {
        removeEvents(toEvents(classes), activity, listener);
    }

    @SuppressLint("MissingPermission")
    public static void addEvents(List<CalendarEvent> events, DialogInterface.OnClickListener listener, FragmentActivity activity) {
        ContentResolver resolver = activity.getContentResolver();
        long calendarId = findCalendarId(resolver);
        int reminderMinutes = getReminderMinutes(activity);
        if (calendarId >= 0) {
            for (CalendarEvent event : events) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, event.title);
                values.put(CalendarContract.Events.DTSTART, event.start.getTime());
                values.put(CalendarContract.Events.DTEND, event.end != null ? event.end.getTime() : event.start.getTime());
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                if (!AppConfig.hideCalendarAddress && event.location != null) {
                    values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
                }
                Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null && reminderMinutes > 0) {
                    ContentValues reminder = new ContentValues();
                    reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
                    reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
            }
        } else {
            AppLog.log("No writable calendar on this device");
        }
        if (listener != null) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * Deletes the events with the same title and start as the given ones.
     */
    @SuppressLint("MissingPermission")
    public static void removeEvents(List<CalendarEvent> events, FragmentActivity activity, DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        for (CalendarEvent event : events) {
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{event.title, String.valueOf(event.start.getTime())});
        }
        if (listener != null) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private static List<CalendarEvent> toEvents(List<ClassTypeObject> classes) {
        List<CalendarEvent> events = new ArrayList<>();
        for (ClassTypeObject clazz : classes) {
            events.add(createEvent(clazz.getName(), clazz.getLocation() != null ? clazz.getLocation().getName() : null,
                    clazz.getStartDate(), clazz.getEndDate()));
        }
        return events;
    }

    private static CalendarEvent createEvent(String title, String location, Date start, Date end) {
        CalendarEvent event = new CalendarEvent();
        event.setTitle(title);
        event.setLocation(location);
        event.setStart(start);
        event.setEnd(end);
        return event;
    }

    // the primary calendar the user can write to, else the first one; -1 when there is none
    @SuppressLint("MissingPermission")
    private static long findCalendarId(ContentResolver resolver) {
        long calendarId = -1;
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (calendarId < 0 || cursor.getInt(1) == 1) {
                    calendarId = cursor.getLong(0);
                }
            }
            cursor.close();
        }
        return calendarId;
    }

    private static int getReminderMinutes(Context context) {
        String minutes = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_key_calendar_reminder), "0");
        try {
            return Integer.parseInt(minutes);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
