/*
 * Registers or unregisters the device for Firebase Cloud Messaging pushes, guided by the
 * notification switch in default shared preferences, and keeps a notification-bubble flag in the
 * same preferences. Registration hands off to BrandedAppFcmRegistrationService. Unregistration
 * fetches the instance token and sends it, with the stored person id, through
 * DeviceRegistrationRequest. Both entry points first apply the preference XML defaults, so the
 * switch reads its declared default even before the user has touched it.
 */
package com.weldaza.fma.util;

import timber.log.Timber;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.messaging.BrandedAppFcmRegistrationService;
import com.weldaza.fma.network.request.DeviceRegistrationRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Notification registrar class.
 */
public class NotificationRegistrar {
    public static void registerDevice(final Activity activity, String trackerName, boolean forceRegister) {
        // Turns FCM auto-init back on if it was off, so the SDK can generate a token.
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }

        // With readAgain false, the XML defaults are written only if they have not been applied
        // before, so the user's own choices are kept.
        PreferenceManager.setDefaultValues(activity, R.xml.activity_settings, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final boolean notificationEnabled = prefs.getBoolean(activity.getString(R.string.preference_key_notification), false);

        // trackerName is used only in this log line.
        Timber.d("RegisterDevice: [ %1$s : %2$s, %3$s, notificationEnabled=%4$s ]",
                activity.getClass().getSimpleName(), trackerName, String.valueOf(forceRegister),
                String.valueOf(notificationEnabled));

        // forceRegister starts registration even when the switch is off.
        if (notificationEnabled || forceRegister) {
            startFcmRegistration(activity);
        }
    }

    public static void unregisterDevice(final Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only devices whose switch is on are unregistered; with it off, nothing is sent.
        if (prefs.getBoolean(context.getString(R.string.preference_key_notification), false)) {
            // The token arrives asynchronously, so this method returns before any request is
            // built. A failed task or null result is only logged.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener((OnCompleteListener<InstanceIdResult>) task -> {
                if (!task.isSuccessful() || task.getResult() == null) {
                    Timber.d("Instance id unavailable: %1$s", String.valueOf(task.getException()));
                    return;
                }
                String refreshedToken = task.getResult().getToken();
                Timber.d("Device Token Id %1$s", refreshedToken);
                // The person id comes from the "gymId" entry of the private "FitnessPref" file and
                // falls back to an empty string.
                final SharedPreferences preferences = context.getSharedPreferences("FitnessPref", Activity.MODE_PRIVATE);
                String personId = preferences.getString("gymId", "");
                DeviceRegistrationRequest mRequestToRegister = new DeviceRegistrationRequest(
                        personId,
                        refreshedToken,
                        response -> {
                            AnalyticsTracker.getInstance().trackEventName("UserUnRegisteredOnGCM");
                            Timber.d("Server unregistration complete: %1$s", response);
                        },
                        error ->
                                Timber.d("Server unregistration fail: %1$s", error.getMessage()));
                // Queues the request. Success records an analytics event, and failure is only
                // logged.
                mRequestToRegister.enqueue();
            });
        }
    }

    private static void startFcmRegistration(Context context) {
        int isPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 means Play Services are available
        if (isPlayServicesAvailable == 0) {
            Intent intent = new Intent(context, BrandedAppFcmRegistrationService.class);
            // The extra set to true asks the service to send the token.
            intent.putExtra("BrandedAppFcmRegistrationService.EXTRA_SEND_TOKEN", true);
            context.startService(intent);
        }
    }

    public static void setNotificationBubble(boolean set) {
        SharedPreferences.Editor editor
                = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit();
        editor.putBoolean("NotificationHelper.CONFIG_NOTIFICATION_BUBBLE", set);
        // apply() writes asynchronously; isNotificationBubble reads the same key, defaulting to
        // false.
        editor.apply();
    }

    public static boolean isNotificationBubble() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        return preferences.getBoolean("NotificationHelper.CONFIG_NOTIFICATION_BUBBLE", false);
    }
    
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The resource int R.string.app_name serves as the notification id, so only a
            // notification posted under that same id is cancelled.
            notificationManager.cancel(R.string.app_name);
        }
    }
}
