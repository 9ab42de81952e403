/*
 * Sends this device's Firebase messaging token to the app's server together with the saved gym id
 * and the signed-in user's id. Requests arrive as intents on the IntentService worker thread: one
 * extra asks it to fetch the current token from Firebase first, the other carries a token already
 * known. Both paths end in registerDevice, which skips the request when no gym id has been saved.
 */
package com.weldaza.fma.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.network.request.ClientCheckRequest;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;
import app.logging.AppLog;

public class BrandedAppFcmRegistrationService extends IntentService {

    /**
     * Only the presence of this extra matters; its value is never read, and it is checked before
     * EXTRA_TOKEN, so an intent carrying both fetches a fresh token.
     */
    public static final String EXTRA_SEND_TOKEN = "BrandedAppFcmRegistrationService.EXTRA_SEND_TOKEN";
    public static final String EXTRA_TOKEN = "BrandedAppFcmRegistrationService.EXTRA_TOKEN";

    public BrandedAppFcmRegistrationService() {
        super("BrandedAppFcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_SEND_TOKEN)) {
            // The listener runs when the asynchronous lookup completes, which can be after
            // onHandleIntent returns; a failed lookup has no listener attached, so nothing is
            // registered.
            FirebaseInstanceId.getInstance()
                              .getInstanceId()
                              .addOnSuccessListener(task -> {
                                  String firebaseToken = task.getToken();
                                  AppLog.debug("Device Token Id %1$s", firebaseToken);
                                  registerDevice(firebaseToken);
                              });
        } else if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            // A missing bundle or missing value gives an empty token, which is still passed on for
            // registration.
            String firebaseToken = (intent.getExtras() != null) ? intent.getExtras().getString(EXTRA_TOKEN, "") : "";
            registerDevice(firebaseToken);
        }
    }

    private void registerDevice(String token) {
        AppLog.debug("Device registered, registration id=%1$s", token);
        final SharedPreferences sharedPrefs = getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        User user = SessionManager.getUser();
        // With no signed-in user the user id is sent as an empty string rather than skipping the
        // request.
        String userId = user != null ? String.valueOf(user.getId()) : "";
        String gymId = sharedPrefs.getString("gymId", "");

        // Without a gym id the server is never contacted and the token is not kept, so a later
        // intent has to deliver it again.
        if (!StringUtils.isEmpty(gymId)) {
            Response.Listener<Boolean> responseListener = new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    onRegistrationComplete(response);
                }

                public void onRegistrationComplete(Boolean response) {
                    AppLog.debug("Server registration complete: %1$s", response);
                    AnalyticsTracker.getInstance().trackEventName("UserRegisteredOnGCM");
                }
            };

            ClientCheckRequest request = new ClientCheckRequest(
                gymId,
                userId,
                token,
                responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.debug("Server registration fail: %1$s", error.getMessage());
                    }
                });
            request.enqueue();
        } else {
            AppLog.debug("Registration incomplete: Missing GymID");
        }
    }

}
