package com.weldaza.fma.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldaza.fma.geofence.GeofenceNotifier;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.galrelor.android.util.GsonHelper;

/**
 * Receives the alarms AlarmScheduler sets: a review alarm after a booked class or appointment ends shows the
 * "rate your visit" notification; a geofence alarm before a class the client is near shows the quick check-in
 * notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String reviewNotificationAlarmAction = "com.weldaza.fma.services.AlarmReceiver.REVIEW_NOTIFICATION";
    public static final String geofenceAlarmAction = "com.weldaza.fma.services.AlarmReceiver.GEOFENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (reviewNotificationAlarmAction.equals(intent.getAction())) {
            String event = intent.getStringExtra("ReviewEvent");
            if (event != null) {
                GeofenceNotifier.showReviewNotification(context, GsonHelper.fromJson(event, ReviewEvent.class));
            }
        } else if (geofenceAlarmAction.equals(intent.getAction())) {
            String visit = intent.getStringExtra("AlarmReceiver.VISIT");
            if (visit != null) {
                GeofenceNotifier.showNotification(context, GsonHelper.fromJson(visit, Visit.class),
                        GeofenceNotifier.NotificationType.NEW_CHECKIN);
            }
        }
    }
}
