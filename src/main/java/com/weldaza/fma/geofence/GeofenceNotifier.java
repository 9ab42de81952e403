/*
 * Builds, posts and removes the app's local notifications for geofence check-ins and visit
 * reviews. showNotification is the single entry point for check-in states. New and failed
 * check-ins post a notification whose action fires QuickCheckinReceiver, while a successful
 * check-in or any other type removes it. All check-in notifications for a visit share one id
 * derived from the visit's hash, so posting again replaces the old one and cancelling finds it;
 * review notifications are keyed by the event's hash instead. Both builders read the user's sound
 * preference and open SplashActivity through a back stack on tap.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.views.SplashActivity;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.data.session.SessionManager;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This class handles displaying or dismissing the geofence notification.
 */
public class GeofenceNotifier {
    /**
     * VISIT_REVIEW has no case of its own in showNotification, so passing it there cancels the
     * visit's check-in notification; review notifications are posted through
     * showReviewNotification instead.
     */
    public enum NotificationType {
        NEW_CHECKIN,
        CHECKIN_SUCCEED,
        CHECKIN_FAILED,
        VISIT_REVIEW
    }

    /**
     * Displays the notification based on the specified notification type.

     * @param visit The visit ready to show the notification for a self check in
     * @param type Specifies the notification type to display
     */
    public static void showNotification(Context context, @NonNull Visit visit, NotificationType type) {
        // NEW_CHECKIN falls through to CHECKIN_FAILED and CHECKIN_SUCCEED falls into default, so
        // only those first two types post anything.
        switch (type) {
            case NEW_CHECKIN:
            case CHECKIN_FAILED:
                showCheckinNotification(context, visit, type);
                break;
            case CHECKIN_SUCCEED:
            default:
                // Removing the check-in notification is the only visible result of a successful
                // sign-in; no success notification is posted.
                cancelNotification(context, visit);
        }
    }

    /**
     * Shows a check-in notification with the specified action.
     */
    private static void showCheckinNotification(final Context context, Visit visit, NotificationType type) {
        // Any exception while building or posting is logged and swallowed, so a bad visit field
        // leaves no notification instead of reaching the caller.
        try {
            DateFormat dateFormat = DateFormats.getTimeFormat();
            // The visit name goes through Html.fromHtml so markup and entities in it render as
            // plain text, and the start time uses the shared time format.
            String detailText = context.getString(
                                R.string.geofence_notification_detail_class,
                                Html.fromHtml(visit.getName()).toString(),
                                dateFormat.format(visit.getStartDateTime()));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String key = context.getString(R.string.preference_key_notification_sound);
            // When the preference was never set, the literal default string is what gets parsed as
            // the sound URI.
            Uri soundUri = Uri.parse(prefs.getString(key, "notification_sound"));

            // Checkin Receiver intent
            Intent checkinIntent = new Intent(context, QuickCheckinReceiver.class);
            checkinIntent.setAction(QuickCheckinReceiver.ACTION_QUICK_CHECKIN);
            // The whole visit travels as a Parcelable extra, so QuickCheckinReceiver gets it back
            // when the action is pressed.
            checkinIntent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, (Parcelable) visit);

            // We want a fresh instance of the intent and do not need to accumulate calls.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // The request code is the notification id, so each visit gets its own broadcast; with
            // FLAG_UPDATE_CURRENT a repeat for the same visit reuses the existing PendingIntent
            // and swaps in the new extras.
            PendingIntent broadcastIntent = PendingIntent.getBroadcast(context, notificationId(visit), checkinIntent, flags);

            // Determines which string to display in the action based on the NotificationType
            String checkinDisplayText = null;
            // Only NEW_CHECKIN and CHECKIN_FAILED reach this method, so one of the two labels is
            // always chosen and the action below is always added.
            if (type == NotificationType.CHECKIN_FAILED) {
                checkinDisplayText =  context.getString(R.string.geofence_notification_quick_checkin_retry);
            } else if (type == NotificationType.NEW_CHECKIN) {
                checkinDisplayText = context.getString(R.string.geofence_notification_quick_checkin);
            }

            // Create Resume (returning) Main Activity intent
            Intent mainActivityIntent = new Intent(context, SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("AlarmReceiver.EXTRA_VISIT_CHECK_IN", (Parcelable) visit);

            // This ensures that navigating backward from the Activity leads out of your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context)
                    .addParentStack(SplashActivity.class)
                    .addNextIntent(mainActivityIntent);

            // Uses the same request code as the broadcast; they stay distinct because one is an
            // activity PendingIntent and the other a broadcast.
            PendingIntent openAppIntent = stackBuilder.getPendingIntent(notificationId(visit),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The string passed here is the notification channel id; on Android 8 and later a
            // channel with that id must exist for the notification to appear.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(detailText))
                .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(detailText)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(openAppIntent);

            // Adds the Quick Check-in / Retry Action
            if (checkinDisplayText != null) {
                notificationBuilder.addAction(0, checkinDisplayText, broadcastIntent);
            }

            // Track notification for analytics purpose.
            Map<String, String> params = new HashMap<>();
            GymSessionManager gymSessionManager = GymSessionManager.getInstance(context);
            // A fixed placeholder is sent when there is no session or client id; ActionType
            // records which of the two check-in types was shown.
            params.put("ClientID", gymSessionManager != null && gymSessionManager.getClientId() != null ? gymSessionManager.getClientId() : "Annonymous");
            params.put("ActionType", type.name());
            AnalyticsTracker.getInstance().trackEvent("GeofenceNotificationReceived", params);

            // Trigger the notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Posting under the visit's id replaces any check-in notification already shown
                // for it, so a retry prompt takes the place of the first prompt.
                notificationManager.notify(notificationId(visit), notificationBuilder.build());
            }
        } catch (Exception e) {
            Timber.e(e,"Geofence Alarm Notification failed");
        }
    }

    /**
     * Shows the review notification.
     */
    public static void showReviewNotification(Context context, @NonNull ReviewEvent event) {
        // The review is shown only when a user is signed in, the user's id matches the event, and
        // the credentials' master location matches the event. Otherwise the event is dropped
        // without any notification.
        if (SessionManager.getUser() != null && SessionManager.getUser().getId() == event.getUserId() && Application.getInstance().getCredentialsManager().getMasterLocationId() == event.getMasterLocationId() ) {
            try {
                // Customizing/parsing the text
                String defaultType = context.getString(R.string.class_text);
                // The first format argument is the appointment label for APPOINTMENT events and
                // the class label for every other type; the second is the location name.
                String text = context.getString(R.string.review_notification_text,
                        (event.getType() == ReviewEvent.ReviewEventType.APPOINTMENT) ?
                                context.getString(R.string.appointment_text) :
                                defaultType, event.getLocationName());

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String key = context.getString(R.string.preference_key_notification_sound);
                Uri soundUri = Uri.parse(prefs.getString(key, "notification_sound"));

                // Create Resume (returning) Main Activity intent
                Intent reviewIntent = new Intent(context, SplashActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("StartAction", "visitReview")
                    .putExtra("ReviewEvent", GsonHelper.toJson(event));

                // The wrapped intent carries the event as JSON plus a StartAction marker, so the
                // whole event reaches SplashActivity as a string extra.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context)
                    .addParentStack(SplashActivity.class)
                    .addNextIntent(reviewIntent);

                // This ensures that navigating backward from the Activity leads out of your app to the Home screen.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(event.hashCode(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                    .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(soundUri)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // The event's hash serves as both request code and notification id, so events
                    // with different hashes stack while one with the same hash replaces the
                    // earlier notification.
                    notificationManager.notify(event.hashCode(), builder.build());
                }

                AnalyticsTracker.getInstance().logAmplitudeEvent("(Rate and Review) | Notification received");
            } catch (Exception e) {
                Timber.e(e, "Review Alarm Notification failed");
            }
        }
    }

    /**
     * Cancels the Geofence notification for the given classSchedule
     * @param classSchedule The given Visit for canceling notification
     */
    public static void cancelNotification(Context context, Visit classSchedule) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Uses the same id as showCheckinNotification, so it removes only that visit's
            // check-in notification and leaves review notifications in place.
            notificationManager.cancel(notificationId(classSchedule));
        }
    }

    /**
     * Uniquely identify the notification per Visit
     * @param classSchedule The given Visit for checking/creating/editing notification
     */
    private static int notificationId(Visit classSchedule) {
        // For a visit whose hashCode is 100 the id is 112; a hash within 12 of Integer.MAX_VALUE
        // wraps to a negative id, which notify still accepts. The same visit must hash the same
        // every time for cancel to find its notification.
        return classSchedule.hashCode() + 12;
    }

    /**
     * Dismiss the notification
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes every notification this app has posted, check-in and review alike.
            notificationManager.cancelAll();
        }
    }
}
