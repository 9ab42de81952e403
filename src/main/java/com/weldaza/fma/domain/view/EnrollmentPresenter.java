/*
 * Sends an enrollment request for a class schedule and reports the outcome to an EnrollmentView.
 * enroll picks an activation date. enrollOn builds an AddClientsToEnrollmentsRequest, stores it in
 * enrollRequest and then calls the inherited verifyUser. onReady executes whatever request is
 * stored. Each response callback clears enrollRequest, ends loading, forwards the result to the
 * listener and logs a booking analytics event.
 */
package com.weldaza.fma.domain.view;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.AddClientsToEnrollmentsRequest;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;

import java.util.Calendar;
import java.util.Date;

public class EnrollmentPresenter extends CreateAccountBaseDomain<AddClientsToEnrollmentsResponse, EnrollmentPresenter.EnrollmentView> {

    /**
     * Callback for the success case only; failures reach the view through the inherited onError.
     */
    public interface EnrollmentView extends ResultListener {
        void onEnrolled(final ClassSchedule schedule, AddClientsToEnrollmentsResponse response);
    }
    /**
     * Pending request built by enrollOn; it is null before any enroll call and after either
     * response callback has run.
     */
    private AddClientsToEnrollmentsRequest enrollRequest;
    public EnrollmentPresenter(Fragment context, GymSessionManager session, EnrollmentView listener) {
        super(context, session, listener);
    }

    @Override
    protected void onReady() {
        // With no pending request nothing is sent, and the listener gets an error built from the
        // retry string instead.
        if(enrollRequest != null) {
            setLoading(true);
            enrollRequest.execute();
        } else {
            setLoading(false);
            if(getListener() != null) {
                ApiException error = new ApiException(Application.getInstance().getString(R.string.retry));
                getListener().onError(error);
            }
        }
    }

    public void enroll(ClassSchedule schedule) {
        Calendar cal = Calendar.getInstance();
        Calendar scheduleStartCal = Calendar.getInstance();
        scheduleStartCal.setTime(schedule.getStartDate());
        Date currentDate = cal.getTime();
        // Activation date is null when the class has not started yet, otherwise the current time.
        // For example, a class starting tomorrow passes null, and one that began last week passes
        // now.
        enrollOn(schedule, cal.before(scheduleStartCal) ? null : currentDate);
    }

    protected void enrollOn(final ClassSchedule schedule, Date activateDate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // Whether the customer gets a confirmation email; it defaults to true when the preference
        // has never been set.
        final boolean emailCustomerConfirmation = prefs.getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);
        enrollRequest = new AddClientsToEnrollmentsRequest(schedule.getId(), activateDate, emailCustomerConfirmation, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                // Clearing the request means a later onReady without a new enroll call reports the
                // retry error instead of resending.
                enrollRequest = null;
                if(getListener() != null) {
                    getListener().onError(error);
                }
                // Event properties are passed as alternating name/value pairs in one array.
                AnalyticsTracker.getInstance()
                        .logAmplitudeEvent("(Booking) | Booked",
                                new Object[]{"Booking Type", "Enrollment",
                                        "Booking status", "Failure",
                                        "Enrollment Instance ID", schedule.getId(),
                                        "Is waitlist", false,
                                        "Error", true});
            }
        }, new Response.Listener<AddClientsToEnrollmentsResponse>() {
            @Override
            public void onResponse(AddClientsToEnrollmentsResponse response) {
                enrollRequest = null;
                setLoading(false);
                if(getListener() != null) {
                    getListener().onEnrolled(schedule, response);
                }
                AnalyticsTracker.getInstance()
                        .logAmplitudeEvent("(Booking) | Booked",
                                new Object[]{"Booking Type", "Enrollment",
                                        "Booking status", "Success",
                                        "Enrollment Instance ID", schedule.getId(),
                                        "Is waitlist", false,
                                        "Error", false});
            }
        });
        // The request is only built here; it is sent when onReady runs.
        verifyUser();
    }
}
