/*
 * Books and cancels appointments for a fragment and reports each outcome through
 * AppointmentCallback. Booking takes two steps: bookAtTime builds a resources request, onReady
 * executes it, and the response calls bookAppointment with the first resource found. Cancels and
 * bookings share the bookingRequest field, and session-time lookups use sessionTimesRequest; each
 * callback clears its field and turns loading off before it calls the listener. Cancel-status
 * checks go to a lazily created VisitCancelPresenter, whose in-flight state also counts toward
 * isLoading. Every booking or cancel response is sent to AnalyticsTracker, and server failures are
 * mapped to string resources for display.
 */
package com.weldaza.fma.domain.view;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.AddOrUpdateAppointmentsRequest;
import com.weldaza.fma.api.request2.GetActiveSessionTimesRequest;
import com.weldaza.fma.api.request2.GetResourcesRequest;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.Resource;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointmentPresenter extends
        CreateAccountBaseDomain<AddOrUpdateAppointmentsResponse, AppointmentPresenter.AppointmentCallback> {

    /**
     * Every call site checks getListener() for null first, so a callback is simply skipped when no
     * listener is attached.
     */
    public interface AppointmentCallback extends CreateAccountBaseDomain.ResultListener {
        /**
         * Called in place of an error when a booking fails for lack of payment; the Appointment is
         * built locally from the schedule item, not taken from the server response.
         */
        public void onPaymentRequired(Appointment appointment);

        public void onAppointmentCancelled(Appointment appointment);

        /**
         * Used only for the late-cancel warning, and no onCancelError follows it.
         */
        public void showMessageResource(@StringRes int messageResource);

        public void onAppointmentBooked(Appointment appointment);

        public void onSessionTimesError(Exception exception);

        public void onSessionTimes(List<Time> times);

        /**
         * May receive null when the server status maps to no known message resource.
         */
        public void onCancelError(Exception e);
    }

    /**
     * Shared by the cancel and booking flows; both of its callbacks reset it to null, so it is
     * null whenever no such request is pending.
     */
    private AddOrUpdateAppointmentsRequest bookingRequest;
    /**
     * Built by bookAtTime and executed only in onReady; cleared once its response or error
     * arrives.
     */
    private GetResourcesRequest resourcesRequest;
    private GetActiveSessionTimesRequest sessionTimesRequest;

    /**
     * Created on the first loadCancelStatus and reused until cancel() drops it.
     */
    private VisitCancelPresenter visitCancelPresenter;

    public AppointmentPresenter(Fragment owner, GymSessionManager session,
                                AppointmentCallback listener) {
        super(owner, session, listener);
    }


    @Override
    public void cancel() {
        super.cancel();
        if (visitCancelPresenter != null) {
            visitCancelPresenter.cancel();
            visitCancelPresenter = null;
        }
    }

    @Override
    public boolean isLoading() {
        return super.isLoading() || (visitCancelPresenter != null && visitCancelPresenter.isCancelling());
    }

    @Override
    protected void onReady() {
        if (resourcesRequest != null) {
            setLoading(true);
            resourcesRequest.execute();
        } else {
            setLoading(false);
            if (getListener() != null) {
                ApiException error = new ApiException(Application.getInstance()
                        .getString(R.string.retry));
                getListener().onError(error);
            }
        }
    }

    /**
     * The helper's listener is replaced on every call, so only the latest caller hears the result.
     * The site id comes from the visit's location, which must be non-null.
     */
    public void loadCancelStatus(Visit visit, VisitCancelPresenter.VisitCancelCallback listener) {
        if (visitCancelPresenter == null) {
            visitCancelPresenter = new VisitCancelPresenter();
        }
        visitCancelPresenter.setListener(listener);
        visitCancelPresenter.cancelVisit(visit.getId(), visit.getLocation().getSiteId());
    }

    public void cancelAppointment(final Visit visit, final Boolean lateCancel) {
        sendCancelRequest(visit, lateCancel);
    }

    private void sendCancelRequest(final Visit visit, final Boolean lateCancel) {
        // Only one booking request is kept. A new cancel drops any request still pending, so its
        // callbacks cannot later clear the field that now holds this one.
        if (bookingRequest != null) {
            bookingRequest.cancel();
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // Defaults to true when the preference was never set, so confirmation emails are sent
        // unless the user turned them off.
        final boolean sendConfirmationEmail = preferences.getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);
        bookingRequest = new AddOrUpdateAppointmentsRequest(visit.getAppointmentID(), lateCancel, sendConfirmationEmail,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Transport failures skip all message mapping: the raw VolleyError goes to
                        // onCancelError and the cancel is logged with Error true.
                        bookingRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onCancelError(e);
                        }
                        AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Cancelled", "Booking Type", "Appointment",
                                "Appointment ID", visit.getAppointmentID(), "Is late cancel", lateCancel, "Error", true);
                    }
                },
                new Response.Listener<AddOrUpdateAppointmentsResponse>() {

                    @Override
                    public void onResponse(AddOrUpdateAppointmentsResponse result) {
                        // Both the field and the loading flag are cleared before the listener
                        // runs, so a new request can start from inside the callback.
                        bookingRequest = null;
                        setLoading(false);

                        HashMap<String, String> appMetricsParams = new HashMap<>();
                        appMetricsParams.put("appointmentID", String.valueOf(visit.getAppointmentID()));
                        appMetricsParams.put("isLateCancel", String.valueOf(lateCancel));
                        appMetricsParams.put("API response Status", result.getStatus());

                        if (result.isSuccess()) {
                            if (getListener() != null) {
                                getListener().onAppointmentCancelled(result.getAppointment());
                            }
                            AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Cancelled", "Booking Type",
                                    "Appointment", "Appointment ID", visit.getAppointmentID(), "Is late cancel", lateCancel, "Error", false);
                        } else {
                            // The server refused the cancel. The display name comes from the
                            // returned appointment's session type when present, and otherwise from
                            // the visit.
                            int messageResource = result.getHumanizedMessageResource();
                            String errorString = null;
                            String name;
                            if (result.getAppointment() != null && result.getAppointment().getSessionType() != null) {
                                name = result.getAppointment().getSessionType().getName();
                            } else {
                                name = visit.getName();
                            }

                            // errorString stays null only for the late-cancel warning, which goes
                            // to showMessageResource and skips both the error callback and the
                            // error event. The default case sets an empty string, so an error is
                            // still reported.
                            switch (messageResource) {
                                case R.string.appointment_no_payment:
                                    errorString = Application.getInstance().getString(messageResource, name);
                                    break;
                                case R.string.appointment_late_cancel_no_visits:
                                    //Gets the business name, using name of application as a fallback
                                    String businessName = Application.getInstance().getString(R.string.app_name);
                                    GymSessionManager session = GymSessionManager
                                            .getInstance(Application.getInstance());
                                    if (session.getGymInfo() != null && session.getGymInfo().getContact() != null) {
                                        businessName = session.getGymInfo().getContact().getTitle();
                                    }
                                    errorString = Application.getInstance().getString(R.string.appointment_late_cancel_no_visits, name, businessName);
                                    break;
                                case R.string.class_error_client_already_booked:
                                    errorString = Application.getInstance().getString(messageResource);
                                    break;
                                case R.string.appointment_error_default:
                                    // The default message carries both the session name and the
                                    // server's own error text.
                                    errorString = Application.getInstance().getString(messageResource, name, result.getErrorString());
                                    break;
                                case R.string.appointment_invalid_time:
                                    errorString = Application.getInstance().getString(messageResource);
                                    break;
                                case R.string.appointment_late_cancel_warning_msg:
                                    if (getListener() != null) {
                                        getListener().showMessageResource(messageResource);
                                    }
                                    break;
                                default:
                                    errorString = "";
                                    break;
                            }
                            if (errorString != null) {
                                appMetricsParams.put("ErrorMessage", errorString);
                                ApiException exception;
                                // Example: an unmapped status gives "" here, so exception is null
                                // and onCancelError(null) is called, yet the failure is still
                                // logged with Error true.
                                if (!StringUtils.isEmpty(errorString)) {
                                    exception = new ApiException(errorString);
                                } else {
                                    exception = null;
                                }
                                if (getListener() != null) {
                                    getListener().onCancelError(exception);
                                }
                                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Cancelled",
                                        "Booking Type",
                                        "Appointment",
                                        "Appointment ID",
                                        visit.getAppointmentID(),
                                        "Is late cancel",
                                        lateCancel,
                                        "Error",
                                        true);
                            }
                        }

                        // Sent for every server response, success or not; ErrorMessage is added
                        // only when an error string was built.
                        AnalyticsTracker.getInstance().trackEvent("AddOrUpdateAppointmentsCancel", appMetricsParams);

                    }
                });
        setLoading(true);
        bookingRequest.execute();
    }

    /**
     * Fetches active times for the item's session type between its start and its bookable end. Any
     * earlier times request is dropped first, so only the newest result reaches onSessionTimes.
     */
    public void loadSessionTimes(ScheduleItem item) {
        if (sessionTimesRequest != null) {
            sessionTimesRequest.cancel();
        }
        Integer sessionTypeId = item.getSessionType().getId();
        Date start = item.getStartDateTime();
        Date end = item.getBookableEndDateTime();
        sessionTimesRequest = new GetActiveSessionTimesRequest(sessionTypeId, start, end,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sessionTimesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onSessionTimesError(error);
                        }
                    }
                },
                new Response.Listener<GetActiveSessionTimesResponse>() {

                    @Override
                    public void onResponse(GetActiveSessionTimesResponse result) {
                        sessionTimesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onSessionTimes(result.getTimes());
                        }
                    }
                });
        setLoading(true);
        sessionTimesRequest.execute();
    }

    /**
     * Reached from the resources step; resourceId is null when the lookup returned no resources.
     */
    protected void bookAppointment(final ScheduleItem item, Integer resourceId, final Date startDateTime, final String notes) {
        final Long staffId = item.getStaff().getId();
        final Integer sessionTypeId = item.getSessionType().getId();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        final boolean sendConfirmationEmail = preferences.getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);
        // The item's own location wins; otherwise the location id is taken from the session's
        // contact.
        Integer locationId;
        if (item.getLocation() != null) {
            locationId = item.getLocation().getId();
        } else {
            GymSessionManager session = GymSessionManager.getInstance(Application.getInstance());
            locationId = Integer.valueOf(session.getContact().getLocationid());
        }
        bookingRequest = new AddOrUpdateAppointmentsRequest(locationId, staffId, resourceId, sessionTypeId,
                startDateTime, notes, sendConfirmationEmail, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                bookingRequest = null;
                setLoading(false);
                if (getListener() != null) {
                    getListener().onError(error);
                }

                // Network failures go straight to onError without string mapping and are logged as
                // failed bookings.
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Booked", "Booking Type", "Appointment", "Booking status", "Failure",
                        "Appointment Type ID",  sessionTypeId, "Is waitlist", false, "Error", true);
            }
        }, new Response.Listener<AddOrUpdateAppointmentsResponse>() {

            @Override
            public void onResponse(AddOrUpdateAppointmentsResponse result) {
                bookingRequest = null;
                setLoading(false);

                HashMap<String, String> appMetricsParams = new HashMap<String, String>();
                appMetricsParams.put("staffID", String.valueOf(staffId));
                appMetricsParams.put("sessionTypeID", String.valueOf(sessionTypeId));
                // startDateTime must be non-null, since toString is called on it here.
                appMetricsParams.put("startDateTime", startDateTime.toString());
                appMetricsParams.put("API response Status", result.getStatus());

                if (result.isSuccess()) {
                    if (getListener() != null) {
                        getListener().onAppointmentBooked(result.getAppointment());
                    }

                    AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Booked", "Booking Type", "Appointment", "Booking status", "Success",
                            "Appointment Type ID",  sessionTypeId, "Is waitlist", false, "Error", false);
                } else {
                    // Unlike the cancel flow, the raw server message is recorded for every
                    // failure, including payment-required.
                    appMetricsParams.put("ErrorMessage", result.getMessage());
                    
                    int messageResource = result.getHumanizedMessageResource();
                    String serverString = null;
                    String humanizedMessage;
                    // Payment-required is not treated as an error. The listener gets
                    // onPaymentRequired with a locally built appointment, and no Amplitude event
                    // is logged, though the trackEvent below still runs.
                    if (messageResource == R.string.appointment_no_payment) {
                        if (getListener() != null) {
                            Appointment appointment = new Appointment();
                            appointment.setSessionType(item.getSessionType());
                            appointment.setStaff(item.getStaff());
                            appointment.setStartDateTime(startDateTime);
                            if (item.getSessionType() != null && item.getSessionType()
                                    .getDefaultTimeLength() != null) {
                                // The end is the start plus the session type's default length in
                                // minutes; for example, 09:30 plus 60 gives 10:30. With no default
                                // length the end stays unset.
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(startDateTime);
                                cal.add(Calendar.MINUTE, item.getSessionType()
                                        .getDefaultTimeLength());
                                appointment.setEndDateTime(cal.getTime());
                            }
                            appointment.setNotes(notes);
                            appointment.setLocation(item.getLocation());
                            if (getListener() != null) {
                                getListener().onPaymentRequired(appointment);
                            }
                            // no error, no metric tracking
                        }
                    } else {
                        // Every other failure becomes an ApiException passed to onError. The
                        // default message embeds the session name, which is empty if none came
                        // back, and the server's error string.
                        if (messageResource == R.string.appointment_error_default) {
                            String name = "";
                            if (result.getAppointment() != null && result.getAppointment().getSessionType() != null) {
                                name = result.getAppointment().getSessionType().getName();
                            }
                            serverString = result.getErrorString();
                            humanizedMessage = Application.getInstance().getString(R.string.appointment_error_default, name, serverString);
                        } else if (messageResource == R.string.appointment_invalid_time) {
                            humanizedMessage = Application.getInstance().getString(R.string.appointment_invalid_time);
                        } else {
                            humanizedMessage = Application.getInstance().getString(messageResource);
                        }
                        if (getListener() != null) {
                            ApiException exception = new ApiException(humanizedMessage);
                            getListener().onError(exception);
                        }
                        AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Booked", "Booking Type", "Appointment", "Booking status", "Failure",
                                "Appointment Type ID",  sessionTypeId, "Is waitlist", false, "Error", true);
                    }
                }

                AnalyticsTracker.getInstance().trackEvent("AddOrUpdateAppointments", appMetricsParams);

            }
        });
        setLoading(true);
        bookingRequest.execute();
    }

    /**
     * Order matters: the resources request must exist before verifyUser runs, because onReady
     * executes whatever resourcesRequest holds and reports a retry error when it is null.
     */
    public void bookAtTime(ScheduleItem item, Date startDateTime, String notes) {
        loadResourcesThenBook(item, startDateTime, notes);
        verifyUser();
    }

    /**
     * Prepares the resources lookup but does not execute it. The window sent runs from the start
     * to either the item's own end time or the start plus the session type's default length.
     */
    private void loadResourcesThenBook(final ScheduleItem item, final Date startDateTime, final String notes) {
        final Integer sessionTypeId = item.getSessionType().getId();
        Date endDateTime = item.getEndDateTime();
        // Example: a 14:00 start with a 45-minute default adds 45 * 60 * 1000 = 2,700,000 ms, so
        // the lookup covers 14:00 to 14:45.
        if (item.getSessionType().getDefaultTimeLength() != null) {
            // the end time follows from the session type's default length when it has one
            endDateTime = new Date(startDateTime.getTime()
                    + item.getSessionType().getDefaultTimeLength() * 60 * 1000);
        }
        resourcesRequest = new GetResourcesRequest(startDateTime, endDateTime, sessionTypeId,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resourcesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onError(error);
                        }
                    }
                },
                new Response.Listener<GetResourcesResponse>() {

                    @Override
                    public void onResponse(GetResourcesResponse result) {
                        // Loading is left on, because bookAppointment sets it again and its own
                        // callbacks turn it off. Only the first resource is used; an empty list
                        // gives a null resourceId.
                        resourcesRequest = null;
                        Integer resourceId = null;
                        if (result.getResources().size() > 0) {
                            resourceId = ((Resource) result.getResources().get(0)).getId();
                        }
                        bookAppointment(item, resourceId, startDateTime, notes);
                    }
                });
    }
}
