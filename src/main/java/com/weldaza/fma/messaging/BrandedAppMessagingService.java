/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. For each incoming message it takes
 * the text from the notification body, falling back to a "message" data entry, and when either is
 * found posts a system notification that opens the splash screen with the text attached. New
 * tokens are handed to BrandedAppFcmRegistrationService through its EXTRA_TOKEN extra, which sends
 * them to the server with the saved gym id.
 */
package com.weldaza.fma.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import app.logging.AppLog;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.NotificationRegistrar;
import com.weldaza.fma.views.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class BrandedAppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.debug("Received Message from %1$s", remoteMessage.getFrom());
        AppLog.debug("Received Data Payload: %1$s", remoteMessage.getData());

        String message = null;
        // The notification body wins over the data payload; a message with neither posts no
        // notification.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("message")) {
            message = remoteMessage.getData().get("message");
        }

        if (message != null) {
            showNotification(this, message);
        }
    }

    private void showNotification(Context context, @NonNull String message) {
        AppLog.debug("Received Message %1$s", message);
        NotificationRegistrar.setNotificationBubble(true);

        final Intent launchIntent = new Intent(context, SplashActivity.class);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP
        // removes activities above an existing SplashActivity instead of stacking another one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("com.weldaza.fma.messaging.EXTRA_MESSAGE", message);

        // Building the stack from SplashActivity's declared parents gives Back a path through them
        // after the notification is tapped.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(launchIntent);

        // With a fixed request code of 0, FLAG_CANCEL_CURRENT cancels the previous pending intent,
        // so only the newest message's extra can be delivered; FLAG_IMMUTABLE stops the receiver
        // from filling in or altering the intent.
        PendingIntent pendingLaunchIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //Shows notification in the Android Notification Center
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingLaunchIntent);

        // Versions lower than Oreo do not provide notification channels so this
        // enables custom notification sound
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The preference holds a sound URI as a string; when it is unset the system default
            // notification sound is used. On Oreo and later these builder settings are skipped, as
            // the notification channel decides sound and vibration.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultUri = prefs.getString(context.getString(R.string.preference_key_notification_sound), null);
            notificationBuilder.setSound(defaultUri != null ? Uri.parse(defaultUri) : Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setDefaults(Notification.DEFAULT_VIBRATE);
        }

        final String eventName = "NotificationReceived";
        // The map stays empty, so the event is tracked with no parameters.
        Map<String, String> params = new HashMap<>();

        AnalyticsTracker.getInstance().trackEvent(eventName, params);

        AnalyticsTracker.getInstance().logAmplitudeEvent("(Push) | Notification received", "Error", false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The id is the same resource value every time and no tag is given, so each new
            // message replaces the earlier notification instead of adding another.
            notificationManager.notify(R.string.app_name, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        AppLog.debug("New token: %1$s", token);
        // Registration runs in the IntentService on its worker thread rather than inside this
        // callback.
        Intent intent = new Intent(this, BrandedAppFcmRegistrationService.class);
        intent.putExtra(BrandedAppFcmRegistrationService.EXTRA_TOKEN, token);
        startService(intent);
    }

}
