/*
 * Reacts to geofence transitions from Location Services by arming or clearing class alarms. The
 * IntentService runs onHandleIntent on its worker thread for each incoming intent. The intent is
 * turned into a GeofencingEvent and handled by transition type. On entry, a non-guest client's
 * schedule is fetched from the current moment, and alarms are set through AlarmScheduler for
 * visits that pass the checks. On exit the geofence alarms are cleared, so a later entry starts
 * again from a fresh fetch.
 */
package com.weldaza.fma.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.weldaza.fma.api.request2.GetClientScheduleRequest;
import com.weldaza.fma.d.a.b.rules.VisitRules;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AlarmScheduler;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class EngageGeoFenceService extends IntentService {

    // Pending schedule request
    private GetClientScheduleRequest scheduleRequest;

    public EngageGeoFenceService() {
        // The name passed to IntentService becomes the name of its worker thread.
        super(EngageGeoFenceService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        Timber.tag("GeoFence").d("Geofence event triggered");

        // Handling errors
        if (geofencingEvent.hasError()) {
            // An error event carries only a code, so nothing is scheduled or cleared and the code
            // is just logged.
            int errorCode = geofencingEvent.getErrorCode();
            Timber.tag("GeoFence").w("Location Services error: %d", errorCode);

        } else {
            int transitionType = geofencingEvent.getGeofenceTransition();
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // Test that the transition is either Enter or Exit as we are registering for both
            if (Geofence.GEOFENCE_TRANSITION_ENTER == transitionType) {
                Timber.tag("GeoFence").d("User entering in the Geofence area = %s", triggeringGeofences);

                // Don't check for walk ins!
                if (!GymSessionManager.getInstance(this).isGuest()) {

                    // Call API to get the updated schedule
                    Date startDate = Calendar.getInstance().getTime();

                    // The schedule is requested from the current time onward. Failures are only
                    // logged, so a failed fetch leaves no new alarms.
                    scheduleRequest = new GetClientScheduleRequest(
                            startDate,
                            e -> Timber.d("GetClientSchedule failed: %s", e.getMessage()),
                            response -> {

                                // Loop to get the valid visits
                                if (response.isSuccess() && response.getVisits().size() > 0) {

                                    // Sorting a new ArrayList leaves the response's own list in
                                    // its original order.
                                    List<Visit> visits = new ArrayList<>(response.getVisits());
                                    Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());

                                    // Example of the window test: a first visit starting 90
                                    // minutes from now gives 5,400,000 ms, which is at most
                                    // 7,200,000, so it passes; one starting in 3 hours gives
                                    // 10,800,000 and fails. The test reads visits.get(0), not the
                                    // loop's visit, so it gives the same answer on every pass. The
                                    // appointment rule and the signed-in flag decide per visit,
                                    // and a null flag counts as not signed in.
                                    long currentTimeMillis = System.currentTimeMillis();

                                    for (Visit visit : visits) {

                                        // Is it a valid visit to process? (earliest visit starts within two hours, not signed in yet)
                                        if (!VisitRules.hasAppointment(visit) && visits.get(0).getStartDateTime().getTime() - currentTimeMillis <= 7200000L
                                                && (visit.getSignedIn() == null || !visit.getSignedIn())) {

                                            // Sets up the alarm for the given class
                                            AlarmScheduler.scheduleGeofenceAlarm(this, visit);
                                        }
                                    }
                                }
                            });
                    scheduleRequest.execute();
                }

            } else if (Geofence.GEOFENCE_TRANSITION_EXIT == transitionType) {
                Timber.tag("GeoFence").d("User exited the area");
                // The call is given no fence or visit, so what it clears does not depend on which
                // fence was left.
                AlarmScheduler.clearGeofenceAlarms(this);
            }
        }
    }
}
