/*
 * Schedules and cancels two kinds of AlarmManager broadcasts to AlarmReceiver: review alarms five
 * minutes after a class or appointment, and geofence alarms a set number of minutes before a
 * visit. Review alarms are matched between schedule and cancel by rebuilding the same ReviewEvent
 * and using its hashCode in both the data URI and the request code. Geofence alarm request codes
 * are kept in default SharedPreferences, so clearGeofenceAlarms can later rebuild and cancel each
 * PendingIntent. Review work runs on a background thread; geofence work runs on the caller's
 * thread.
 */
package com.weldaza.fma.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.weldaza.fma.geofence.GeofenceNotifier;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.services.AlarmReceiver;
import com.weldaza.fma.session.GymSessionManager;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {

    /**
     * Class and appointment wrappers differ only in the ReviewEventType they pass, which becomes
     * part of the ReviewEvent and so of its hashCode.
     */
    public static void scheduleClassReview(final Context context, final int classId, final int gymId, final String gymName, final Date classTime) {
        scheduleReviewAlarm(context, ReviewEvent.ReviewEventType.CLASS, classId, gymId, gymName, classTime);
    }

    public static void scheduleAppointmentReview(final Context context, final int appointmentId, final int gymId, final String gymName, final Date appointmentTime) {
        scheduleReviewAlarm(context, ReviewEvent.ReviewEventType.APPOINTMENT, appointmentId, gymId, gymName, appointmentTime);
    }

    /**
     * Schedules a review alarm five minutes after the event via the android AlarmManager
     * @param context - context used for the alarm
     * @param gymId - id of owner gym
     * @param eventTime - time of the event
     */
    public static void scheduleReviewAlarm(final Context context, final ReviewEvent.ReviewEventType eventType, final int eventId, final int gymId, final String gymName, final Date eventTime) {
        // The session user is read on the caller's thread and captured by the runnable. With no
        // user, nothing is scheduled.
        final User user = SessionManager.getUser();
        if (user == null) {
            //do not want to work w/out a user
            return;
        }
        // The alarm is set on a new thread, so this method returns before the alarm exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.reviewNotificationAlarmAction);
                Bundle bundle = new Bundle();
                ReviewEvent reviewEvent = new ReviewEvent(eventId, user.getId(), gymId, gymName, eventTime, eventType);
                // AlarmReceiver gets the whole event as JSON under the "ReviewEvent" extra.
                bundle.putString("ReviewEvent", GsonHelper.toJson(reviewEvent));
                i.putExtras(bundle);
                // Extras are ignored when PendingIntents are matched, so this per-event URI keeps
                // alarms for different events from replacing each other.
                i.setData(new Uri.Builder().scheme("reviewalarm")
                        .authority(Integer.toString(reviewEvent.hashCode())).build());

                // Fires five minutes after the event. For example, an event at 18:00 gives an
                // alarm at 18:05.
                Calendar cal = Calendar.getInstance();
                cal.setTime(eventTime);
                cal.add(Calendar.MINUTE, 5);
                // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
                // Setting the same PendingIntent again replaces the earlier alarm for that event.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reviewEvent.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null) {
                    // RTC_WAKEUP wakes the device at the given wall-clock time.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }
            }
        }).start();
    }

    public static void cancelClassReview(final Context context, final int classId, final int gymId, final String gymName, final Date classTime) {
        cancelReviewAlarm(context, ReviewEvent.ReviewEventType.CLASS, classId,gymId, gymName, classTime);
    }

    public static void cancelAppointmentReview(final Context context, final int appointmentId, final int gymId, final String gymName, final Date appointmentTime) {
        cancelReviewAlarm(context, ReviewEvent.ReviewEventType.APPOINTMENT, appointmentId, gymId, gymName, appointmentTime);
    }

    /**
     * Cancels a review alarm via the android AlarmManager
     * @param context - context used for the alarm
     * @param eventId - id of the event
     * @param gymId - id of owner gym
     * @param eventTime - time of the event
     */
    public static void cancelReviewAlarm(final Context context, final ReviewEvent.ReviewEventType eventType, final int eventId, final int gymId, final String gymName, final Date eventTime) {
        // Like scheduling, this needs a user, because the user id is part of the ReviewEvent being
        // rebuilt.
        final User user = SessionManager.getUser();
        if (user == null) {
            //do not want to work w/out a user
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.reviewNotificationAlarmAction);
                // The event is rebuilt from the same arguments as when it was scheduled. It finds
                // the alarm only if ReviewEvent.hashCode gives the same value for them, since that
                // value sets both the URI and the request code.
                ReviewEvent reviewEvent = new ReviewEvent(eventId, user.getId(), gymId, gymName, eventTime, eventType);
                i.setData(new Uri.Builder().scheme("reviewalarm")
                        .authority(Integer.toString(reviewEvent.hashCode())).build());
                // No extras are needed here, because action, component, data URI and request code
                // are what identify the PendingIntent to cancel.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reviewEvent.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
        }).start();
    }

    public static void scheduleGeofenceAlarm(Context context, Visit visit) {
        GymSessionManager gymSessionManager = GymSessionManager.getInstance(context);
        // Ten minutes is used unless the gym settings supply a selfCheckinAlarmMin.
        int alarmMinutes = 10;
        if (gymSessionManager.getGymInfo() != null && gymSessionManager.getGymInfo().getSettings() != null) {
            Integer min = gymSessionManager.getGymInfo().getSettings().getSelfCheckinAlarmMin();
            if (min != null) {
                alarmMinutes = min;
            }

        }
        Calendar now = Calendar.getInstance();
        Calendar visitStart = Calendar.getInstance();
        visitStart.setTime(visit.getStartDateTime());
        // Visits that have already started, or whose time is TBD, get no alarm.
        if (now.after(visitStart) || visit.isVisitTimeTBD()) {
            //Either this alarm is for an event that has already passed or the event's time is TBD. Neither should trigger a notification
            return;
        }
        //calculate the minutes before the visit an alarm should be set. This may be less than the configured minutes for visits that start sooner
        long millisTillVisit = visitStart.getTimeInMillis() - now.getTimeInMillis();
        // Example: with 10 configured minutes and the visit 7 min 30 s away, 450000 ms is under
        // 600000, so alarmMinutes becomes 7. Under one minute away, it becomes 0.
        if (millisTillVisit < 60 * 1000 * alarmMinutes) {
            //set the alarm minutes to be the minutes till the class if the minutes till the class is less than the selfCheckinAlarmMin.
            alarmMinutes = (int) (millisTillVisit / (60*1000));
        }
        Timber.d("Geofence Alarm setting alarm before %1$d minutes", alarmMinutes);
        // Example: a visit at 18:00:45 with 7 minutes gives 17:53:45, which the next two lines
        // trim to 17:53:00.
        visitStart.add(Calendar.MINUTE, -alarmMinutes);
        // fix the seconds and milliseconds so the alarm fires on a whole minute
        visitStart.set(Calendar.SECOND, 0);
        visitStart.set(Calendar.MILLISECOND, 0);
        Intent i = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.geofenceAlarmAction);
        i.putExtra("AlarmReceiver.VISIT", GsonHelper.toJson(visit));
        // The same request code is stored below so clearGeofenceAlarms can rebuild this
        // PendingIntent. Extras are not part of matching.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11 + visit.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        ArrayList<Integer> alarmIds = loadAlarmIds(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Plain RTC does not wake the device; the broadcast is delivered once the device is
            // awake.
            alarmManager.set(AlarmManager.RTC, visitStart.getTimeInMillis(), pendingIntent);
        }
        // The id is appended even if it is already in the list, so a visit scheduled twice is
        // stored twice.
        alarmIds.add(11 + visit.hashCode());
        saveAlarmIds(context, alarmIds);
        Timber.d("Geofence Alarm (%1$d) registered for %2$s", 11 + visit.hashCode(), visitStart);
    }

    /**
     * Cancels every stored geofence alarm, empties the stored id list, then removes all geofence
     * notifications.
     */
    public static void clearGeofenceAlarms(Context context) {
        ArrayList<Integer> ids = loadAlarmIds(context);
        for (Integer id : ids) {
            cancelAlarm(context, id);
        }
        saveAlarmIds(context, null);
        GeofenceNotifier.cancelAllNotifications(context);
    }

    /**
     * Rebuilds a PendingIntent with the same action, component and request code as
     * scheduleGeofenceAlarm, which is enough to match it for cancelling.
     */
    private static void cancelAlarm(Context context, Integer requestCode) {
        Intent i = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.geofenceAlarmAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Returns an empty list when nothing is stored or the stored string cannot be read back, so
     * callers never get null.
     */
    private static ArrayList<Integer> loadAlarmIds(Context context) {
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String alarmIdsDataString = prefs.getString("GeofenceAlarmReceiver.SAVED_ALARM_IDS", null);
        ArrayList<Integer> savedAlarmIds = null;
        if (alarmIdsDataString != null) {
            try {
                savedAlarmIds = (ArrayList<Integer>) HexSerializer.deserializeFromHex(alarmIdsDataString);
            } catch (Exception e) {
                Timber.e(e, "Error while trying to load alarmListString data from preferences");
            }
        }
        if (savedAlarmIds == null) {
            savedAlarmIds = new ArrayList<>();
        }
        return savedAlarmIds;
    }

    /**
     * If serializing fails, the null string is written, which loadAlarmIds later reads as an empty
     * list.
     */
    private static void saveAlarmIds(Context context, ArrayList<Integer> alarmIds) {
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final android.content.SharedPreferences.Editor editor = prefs.edit();
        String alarmIdsDataString = null;
        try {
            alarmIdsDataString = HexSerializer.serializeToHex(alarmIds);
        } catch (Exception e) {
            Timber.e(e, "Error while trying to save locationSettings data");
        }
        editor.putString("GeofenceAlarmReceiver.SAVED_ALARM_IDS", alarmIdsDataString);
        editor.apply();
    }
}
