/*
 * Signs the client into a class with one tap from the geofence notification's action. onReceive
 * takes the Parcelable visit out of the broadcast and sends an UpdateClientVisitsRequest for its
 * id. The response decides whether GeofenceNotifier clears the notification or posts it again with
 * a retry action. The checkinRequest field holds the request in flight, so a new check-in on the
 * same instance cancels the earlier one.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.UpdateClientVisitsRequest;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.AnalyticsTracker;

public class QuickCheckinReceiver extends BroadcastReceiver {

    /**
     * These are the action and extra key that GeofenceNotifier sets on the check-in intent; both
     * are prefixed with the package name.
     */
    public static final String ACTION_QUICK_CHECKIN = Application.packageName + ".ACTION_QUICK_CHECKIN";
    public static final String EXTRA_VISIT = Application.packageName + ".EXTRA_VISIT";

    private UpdateClientVisitsRequest checkinRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the visit extra are ignored, and the press is tracked only once the
        // extra is found.
        if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_VISIT)) {
            // When the user checkin from the geofence, we would like to track it.
            AnalyticsTracker.getInstance().trackEventName("QuickCheckinPressed");

            Visit visit = intent.getExtras().getParcelable(EXTRA_VISIT);
            if (visit != null) {
                performCheckin(context, visit);
            }
        }
    }

    private void performCheckin(final Context context, @NonNull final Visit visit) {
        if (checkinRequest != null) {
            checkinRequest.cancel();
        }

        checkinRequest = new UpdateClientVisitsRequest(visit.getId(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error reports failure for the visit from the intent, so the
                // retry notification keeps that visit's id.
                notifyCheckinFailed(context, visit);
                checkinRequest = null;
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Self sign in", "Error", true);
            }
        }, new Response.Listener<UpdateClientVisitsResponse>() {
            @Override
            public void onResponse(UpdateClientVisitsResponse response) {
                // Even a successful call counts as a failure unless the first returned visit is
                // signed in; Boolean.TRUE.equals treats a null flag as false.
                if (response.isSuccess()) {
                    // Validate that the visit was signed in.
                    Visit checkedVisit = response.getVisits().get(0);
                    if (Boolean.TRUE.equals(checkedVisit.getSignedIn())) {
                        notifyCheckinSucceeded(context, checkedVisit);
                    } else {
                        // This failure uses the returned visit, while the error and unsuccessful
                        // paths use the visit from the intent.
                        notifyCheckinFailed(context, checkedVisit);
                    }
                } else {
                    notifyCheckinFailed(context, visit);
                }
                // The Error property is true only when the response reports no success; a visit
                // that came back unsigned still logs false here.
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Self sign in", "Error", !response.isSuccess());
                checkinRequest = null;
            }
        });
        checkinRequest.execute();
    }

    private void notifyCheckinFailed(Context context, @NonNull final Visit visit) {
        // Track in analytics as well.
        AnalyticsTracker.getInstance().trackEventName("QuickCheckinFailed");

        // CHECKIN_FAILED posts the notification again with the retry label and a fresh check-in
        // action.
        GeofenceNotifier.showNotification(context, visit, GeofenceNotifier.NotificationType.CHECKIN_FAILED);
    }

    private void notifyCheckinSucceeded(Context context, @NonNull final Visit visit) {
        AnalyticsTracker.getInstance().trackEventName("QuickCheckinSucceed");

        // CHECKIN_SUCCEED makes GeofenceNotifier cancel the visit's notification instead of
        // posting a new one.
        GeofenceNotifier.showNotification(context, visit, GeofenceNotifier.NotificationType.CHECKIN_SUCCEED);
    }
}
