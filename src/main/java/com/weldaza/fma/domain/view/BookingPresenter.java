/*
 * Drives the class-booking screens: booking or waitlisting one class instance, bulk enrolment in
 * classes picked by schedule and session dates, leaving a waitlist, cancelling a visit, loading
 * favorites with an optional payment-status step, loading a schedule, and self sign-in. Most
 * network actions keep their in-flight request in a field, turn the loading flag on, and in the
 * callbacks clear that field, turn loading off, notify the BookingView if one is attached and log
 * an analytics event. setBookingTarget and addClientsToClasses record pending booking state and
 * call verifyUser. beginLoad then uses that state, preferring a prepared bulk request over a
 * single class id. The static helpers generateSessionDates and matchesDates build the requested
 * session timestamps and filter fetched classes against them for loadClasses.
 */
package com.weldaza.fma.domain.view;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.AddClientsToClassesRequest;
import com.weldaza.fma.api.request2.GetClassScheduleRequest;
import com.weldaza.fma.api.request2.GetClassesRequest;
import com.weldaza.fma.api.request2.UpdateClientVisitsRequest;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.CalendarUtils;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.connect.utils.StaffConverter;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.Visit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The generic arguments bind the base class to the bulk-add response type and to the BookingView
 * callback interface used by every getListener() call below.
 */
public class BookingPresenter extends CreateAccountBaseDomain<AddClientsToClassesResponse, BookingPresenter.BookingView> {

    /**
     * View callbacks for each outcome; the generic onError used by the booking paths is not
     * declared here and comes from ResultListener.
     */
    public interface BookingView extends ResultListener {
        void onClientsAdded(Integer[] classIds, boolean isWaitlist, AddClientsToClassesResponse response);
        void onWaitlisted(long id);
        void onBooked(long id);
        void onLoadError(Exception error);
        void onCancelError(Exception error);
        void onCancelled();
        void onCancelClassError(Exception error);
        void onReload();
        void showSchedule(ClassSchedule schedule);
        void onSignInError(Exception error);
        void onVisitSignedIn(Visit visit);
        void setLoading(boolean isLoading);
        void onPaymentStatusLoaded(ClassTypeObject[] classTypeObjects);
    }

    private Integer classInstanceId; //The Id of the class instance that we are trying to create a client for
    /**
     * Whether the pending single-class booking targets the waitlist; beginLoad reads it and every
     * single-class callback resets it to false.
     */
    private boolean isWaitlist;
    /**
     * Prepared bulk enrolment request; while non-null, beginLoad sends it instead of taking the
     * single-class path, and setBookingTarget and the request's own callbacks set it back to null.
     */
    private AddClientsToClassesRequest addClientsRequest;
    private JsonRequest<Void> bookingRequest;
    /**
     * Created lazily by loadCancelStatus and reused afterwards; while it reports cancelling,
     * isLoading returns true.
     */
    private VisitCancelPresenter cancelStatusTask;
    private JsonRequest<Void> leaveWaitlistRequest;
    private JsonRequest<Void> cancelClassRequest;
    private JsonRequest<FavoriteClass[]> favoritesRequest;
    private GetClassScheduleRequest scheduleRequest;
    private GetClassesRequest classesRequest;
    private UpdateClientVisitsRequest signInRequest;
    private JsonRequest<ClassPaymentStatus> paymentStatusRequest;

    /**
     * Cancels the base work and the cancel-status task, then drops the task so the next
     * loadCancelStatus builds a fresh one.
     */
    public void cancelPendingWaitlist() {
        super.cancel();
        if (cancelStatusTask != null) {
            cancelStatusTask.cancel();
            cancelStatusTask = null;
        }
    }

    @Override
    public boolean isLoading() {
        // Loading counts as true while either the base presenter or an active visit-cancel task is
        // busy.
        return super.isLoading() || (cancelStatusTask != null && cancelStatusTask.isCancelling());
    }

    /**
     * The listener is replaced on every call, so only the most recent callback hears the result of
     * the shared task.
     */
    public void loadCancelStatus(long visitId, int siteId, VisitCancelPresenter.VisitCancelCallback callback) {
        if (cancelStatusTask == null) {
            cancelStatusTask = new VisitCancelPresenter();
        }
        cancelStatusTask.setListener(callback);
        cancelStatusTask.cancelVisit(visitId, siteId);
    }

    public BookingPresenter(Fragment context, GymSessionManager session, BookingView listener) {
        super(context, session, listener);
    }

    @Override
    protected void onReady() {
        // Clears the spinner before asking the view to reload its data.
        setLoading(false);
        if(getListener() != null) {
            getListener().onReload();
        }
    }

    public void beginLoad() {
        // Chooses the bulk request first, then a single class id, and otherwise reports a retry
        // error. For example, after setBookingTarget(42, true) the bulk request is null and the id
        // is 42, so joinWaitlist is called with 42L.
        setLoading(true);
        if (addClientsRequest != null) {
            addClientsRequest.execute();
        } else if (classInstanceId != null) {
            // The site id comes from the session contact, so a contact must already be present in
            // the session.
            String siteId = getSession().getContact().getSiteid();
            if (isWaitlist) {
                bookingRequest = ApiProvider.getInstance().getClientService()
                        .joinWaitlist(siteId, (long) classInstanceId.intValue(), new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // The id is copied before the field is cleared so that the view
                                // callback and the analytics event still receive it.
                                Integer classId = classInstanceId;

                                bookingRequest = null;
                                classInstanceId = null;
                                isWaitlist = false;
                                setLoading(false);

                                if(getListener() != null) {
                                    getListener().onWaitlisted(classId);
                                }

                                AnalyticsTracker.getInstance()
                                        .logAmplitudeEvent("(Booking) | Booked",
                                                new Object[]{"Booking Type", "Class",
                                                        "Booking status", "Success",
                                                        "Class Instance ID", classId,
                                                        "Is waitlist", true,
                                                        "Error", false});
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // Analytics is logged before the fields are reset, which keeps the
                                // failed class id in the event.
                                AnalyticsTracker.getInstance()
                                        .logAmplitudeEvent("(Booking) | Booked",
                                                new Object[]{"Booking Type", "Class",
                                                        "Booking status", "Failed",
                                                        "Class Instance ID", classInstanceId,
                                                        "Is waitlist", true,
                                                        "Error", true});

                                // Resetting the target means a later beginLoad without a new
                                // target goes to the retry-error branch and does not repeat this
                                // booking.
                                classInstanceId = null;
                                isWaitlist = false;
                                bookingRequest = null;
                                setLoading(false);
                                if(getListener() != null) {
                                    getListener().onError(error);
                                }
                            }
                        }
                );
            } else {
                bookingRequest = ApiProvider.getInstance().getClientService()
                        .bookClass(siteId, classInstanceId.intValue(), new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // The id is kept in a local before the field is cleared, for the
                                // same reason as in the waitlist path.
                                Integer classId = classInstanceId;
                                bookingRequest = null;

                                classInstanceId = null;
                                isWaitlist = false;
                                setLoading(false);

                                if (getListener() != null) {
                                    getListener().onBooked(classId);
                                }

                                AnalyticsTracker.getInstance()
                                        .logAmplitudeEvent("(Booking) | Booked",
                                                new Object[]{"Booking Type", "Class",
                                                        "Booking status", "Success",
                                                        "Class Instance ID", classId,
                                                        "Is waitlist", false,
                                                        "Error", false});
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // Logged before the reset so the event still carries the id that
                                // failed.
                                AnalyticsTracker.getInstance()
                                        .logAmplitudeEvent("(Booking) | Booked",
                                                new Object[]{"Booking Type", "Class",
                                                        "Booking status", "Failed",
                                                        "Class Instance ID", classInstanceId,
                                                        "Is waitlist", false,
                                                        "Error", true});

                                bookingRequest = null;
                                classInstanceId = null;
                                isWaitlist = false;
                                setLoading(false);
                                if (getListener() != null) {
                                    getListener().onError(error);
                                }
                            }
                        }
                );
            }
        } else {
            // Neither a bulk request nor a class id is pending, so the view gets a localized retry
            // message as an ApiException.
            setLoading(false);
            if(getListener() != null) {
                ApiException error = new ApiException(Application.getInstance().getString(R.string.retry));
                getListener().onError(error);
            }
        }
    }

    /**
     * Leaves a waitlist
     */
    public void leaveWaitlist(final int id) {
        // Leaves the waitlist entry with the given id and reports success through onCancelled or
        // failure through onCancelError.
        String siteId = getSession().getContact().getSiteid();
        setLoading(true);
        leaveWaitlistRequest = ApiProvider.getInstance().getClientService()
                .leaveWaitlist(siteId, id, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        leaveWaitlistRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onCancelled();
                        }
                        // The class instance id in this event is the field's current value, which
                        // is null before any target is set and after a booking has finished.
                        AnalyticsTracker.getInstance()
                                .logAmplitudeEvent("(Booking) | Cancelled",
                                        new Object[]{"Booking Type", "Class",
                                                "Class Instance ID", classInstanceId,
                                                "Class Visit ID", id,
                                                "Is waitlist", true,
                                                "Error", false});
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        leaveWaitlistRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onCancelError(error);
                        }
                        AnalyticsTracker.getInstance()
                                .logAmplitudeEvent("(Booking) | Cancelled",
                                        new Object[]{"Booking Type", "Class",
                                                "Class Instance ID", classInstanceId,
                                                "Class Visit ID", id,
                                                "Is waitlist", true,
                                                "Error", true});
                    }
                });
    }

    public void cancelClassVisit(final long id, final boolean loading) {
        // The site id here comes from the application's credentials manager, not from the session
        // used by the other calls, and the visit id is narrowed to int for deleteEnrollment.
        String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        setLoading(true);
        cancelClassRequest = ApiProvider.getInstance().getClientService()
                .deleteEnrollment((int) id, siteId, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void aVoid) {
                        cancelClassRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            // On success there is no dedicated cancelled callback; the
                            // caller-supplied loading flag is passed on to the view's setLoading.
                            getListener().setLoading(loading);
                        }
                        AnalyticsTracker.getInstance()
                                .logAmplitudeEvent("(Booking) | Cancelled",
                                        new Object[]{"Booking Type", "Class",
                                                "Class Instance ID", classInstanceId,
                                                "Class Visit ID", id,
                                                "Is waitlist", false,
                                                "Error", false});
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelClassRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            // Failures of this call go to onCancelClassError, kept apart from
                            // onCancelError, which leaveWaitlist uses.
                            getListener().onCancelClassError(error);
                        }
                        AnalyticsTracker.getInstance()
                                .logAmplitudeEvent("(Booking) | Cancelled",
                                        new Object[]{"Booking Type", "Class",
                                                "Class Instance ID", classInstanceId,
                                                "Class Visit ID", id,
                                                "Is waitlist", false,
                                                "Error", true});
                    }
                });
    }

    /**
     * Adds the logged in user to the given classes
     */
    public void addClientsToClasses(final Integer[] ids, final boolean isWaitlist, final boolean sendEmail) {
        // Builds the bulk request but does not execute it. It is sent only when beginLoad runs,
        // because beginLoad executes addClientsRequest whenever it is set.
        setLoading(true);
        addClientsRequest = new AddClientsToClassesRequest(
                ids,
                isWaitlist,
                sendEmail,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        addClientsRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onError(error);
                        }
                        // One analytics event is logged per class id, so a request for three
                        // classes logs three failure events.
                        for (Integer id : ids) {
                            AnalyticsTracker.getInstance()
                                    .logAmplitudeEvent("(Booking) | Booked",
                                            new Object[]{"Booking Type", "Class",
                                                    "Booking status", "Failure",
                                                    "Class Instance ID", id,
                                                    "Is waitlist", isWaitlist,
                                                    "Error", true});
                        }
                    }
                }, new Response.Listener<AddClientsToClassesResponse>() {
            @Override
            public void onResponse(AddClientsToClassesResponse response) {
                addClientsRequest = null;
                setLoading(false);
                if (getListener() != null) {
                    getListener().onClientsAdded(ids, isWaitlist, response);
                }
                // As on failure, one success event is logged per requested id, each with the same
                // waitlist flag.
                for (Integer id : ids) {
                    AnalyticsTracker.getInstance()
                            .logAmplitudeEvent("(Booking) | Booked",
                                    new Object[]{"Booking Type", "Class",
                                            "Booking status", "Success",
                                            "Class Instance ID", id,
                                            "Is waitlist", isWaitlist,
                                            "Error", false});
                }
            }
        });
        // Verification is requested after the request is stored, so the pending bulk request is
        // already in place for beginLoad.
        verifyUser();
    }

    public void startLoader() {
        // Starts user verification without changing any pending booking target.
        verifyUser();
    }

    /**
     * Sets the target of this inquiry as a class (or a class waitlist)
     */
    public void setBookingTarget(Integer classInstanceId, boolean isWaitlist) {
        // The bulk request is dropped so that beginLoad takes the single-class path with the new
        // id.
        this.addClientsRequest = null;
        this.classInstanceId = classInstanceId;
        this.isWaitlist = isWaitlist;
        verifyUser();
    }

    public void loadFavorites(Integer classTypeId) {
        // Any earlier favorites request is cancelled, so only the latest response reaches the
        // view.
        if (favoritesRequest != null) {
            favoritesRequest.cancel();
        }
        String siteId = getSession().getContact().getSiteid();
        setLoading(true);
        favoritesRequest = ApiProvider.getInstance().getClientService()
                .getFavoriteClasses(siteId, classTypeId.intValue(), new Response.Listener<FavoriteClass[]>() {
                    @Override
                    public void onResponse(FavoriteClass[] response) {
                        favoritesRequest = null;
                        // The payment-status step runs only when the list is non-empty, its first
                        // entry is cross-regional and a user is logged in. In that case loading
                        // stays on until loadPaymentStatus finishes. Passing the FavoriteClass
                        // array as ClassTypeObject[] relies on FavoriteClass being a
                        // ClassTypeObject subtype.
                        if (response.length > 0 && response[0].isCrossRegional() && SessionManager.isLoggedIn()) {
                            loadPaymentStatus(response);
                        } else {
                            if (getListener() != null) {
                                // Without the payment-status step, the favorites go straight to
                                // the view and loading ends here.
                                getListener().onPaymentStatusLoaded(response);
                            }
                            setLoading(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        favoritesRequest = null;
                        if(getListener() != null) {
                            setLoading(false);
                            getListener().onLoadError(error);
                        }
                    }
                });
    }

    public void loadSchedule(ClassTypeObject classType) {
        // The schedule is requested for the class type's own start and end dates. An earlier
        // schedule request is not cancelled, so overlapping calls can each report back.
        Integer classId = classType.getClassTypeId();

        setLoading(true);
        scheduleRequest = new GetClassScheduleRequest(classId, classType.getStartDate(), classType.getEndDate(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                classesRequest = null;
                setLoading(false);
                if(getListener() != null) {
                    getListener().onLoadError(error);
                }
            }
        }, new Response.Listener<GetClassScheduleResponse>() {
            @Override
            public void onResponse(GetClassScheduleResponse response) {
                setLoading(false);
                // A successful response with a null schedule is reported like a failure, using the
                // no-classes-detected message.
                if (response.isSuccess() && response.getClassSchedule() != null) {
                    if(getListener() != null) {
                        getListener().showSchedule(response.getClassSchedule());
                    }
                } else {
                    if (getListener() != null) {
                        ApiException error = new ApiException(Application.getInstance().getString(R.string.dialog_no_classes_detected));
                        getListener().onLoadError(error);
                    }
                }
            }
        });
        scheduleRequest.execute();
    }

    public void loadClasses(GymSessionManager session, final List<Date> sessionDates, Date startDate, Date endDate, Integer classTypeId, final Integer scheduleId) {
        // A previous classes request is cancelled so that only one search can trigger enrolment.
        if (classesRequest != null) {
            classesRequest.cancel();
        }

        // Settings stay null when the session has no gym info, and in that case workshops are not
        // hidden.
        GymSettings settings = null;
        if (session.getGymInfo() != null) {
            settings = session.getGymInfo().getSettings();
        }

        // Workshops are hidden only when settings exist and explicitly turn off showing workshops
        // in the classes tab.
        boolean hideWorkshops = settings != null && !settings.getShowWorkshopsInClassesTab();
        setLoading(true);
        classesRequest = new GetClassesRequest(hideWorkshops, true, startDate, endDate, classTypeId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                classesRequest = null;
                setLoading(false);
                if(getListener() != null) {
                    getListener().onLoadError(error);
                }
            }
        }, new Response.Listener<GetClassesResponse>() {
            @Override
            public void onResponse(GetClassesResponse response) {
                classesRequest = null;
                // The fetched classes are narrowed to those matching the requested schedule and
                // session times, sorted, and all enrolled in one bulk call that is not a waitlist
                // request.
                List<ClassData> classes = response.getClasses();
                List<ClassData> matchingClasses = new ArrayList<>();

                if (classes.size() > 0) {
                    for (ClassData classData : classes) {
                        //Add a class the opt-in list if:
                        //It is part of the selected schedule
                        //It occurs at a time that the user asked us to create a class for
                        if(!((scheduleId != null && !scheduleId.equals(classData.getClassScheduleId())) ||
                                !matchesDates(classData, sessionDates))) {
                            matchingClasses.add(classData);
                        }
                    }
                }

                // Sorting by date makes the id array follow the order of the class dates, whatever
                // order the server used.
                Collections.sort(matchingClasses, GetClassesResponse.getClassDataComparatorByDate());
                final int numClasses = matchingClasses.size();
                Integer[] ids = new Integer[numClasses];
                for(int i = 0; i < numClasses; i++) {
                    ids[i] = matchingClasses.get(i).getId();
                }
                if(numClasses > 0) {
                    // Whether confirmation emails are sent comes from a user preference that
                    // defaults to true when unset.
                    boolean sendConfirmations = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);
                    // Loading is left on here because addClientsToClasses sets it again and the
                    // bulk request is still to run.
                    addClientsToClasses(ids, false, sendConfirmations);
                } else {
                    // No class survived the filter, so the search ends with a localized
                    // no-classes-detected error.
                    Exception error = new ApiException(Application.getInstance().getString(R.string.dialog_no_classes_detected));
                    setLoading(false);
                    if(getListener() != null) {
                        getListener().onLoadError(error);
                    }
                }
            }
        });
        classesRequest.execute();
    }

    public static boolean matchesDates(ClassData classData, List<Date> sessionDates) {
        // The class start is cut down to whole minutes and then compared for exact equality with
        // each session date. For example, a start of 18:30:45.120 becomes 18:30:00.000 and matches
        // a session date of exactly 18:30:00.000. An empty session list always gives false.
        Date classStartDate = classData.getStartDateTime();
        Calendar classCal = new GregorianCalendar();
        classCal.setTime(classStartDate);
        //Reset the second and millisecond value for comparison sake
        classCal.set(Calendar.SECOND, 0);
        classCal.set(Calendar.MILLISECOND, 0);
        boolean matchesDates = false;
        for (Date date : sessionDates) {
            boolean doesEqual = classCal.getTime().equals(date);
            // The loop stops at the first match, since one equal date is enough.
            matchesDates |= doesEqual;
            if (matchesDates) {
                break;
            }
        }
        return matchesDates;
    }

    /**
     * Generates a list of timestamps that correspond to enrollment sessions that the user wishes to enroll in
     * @param minDate This corresponds to the date that is requested by the user
     */
    public static List<Date> generateSessionDates(String[] days, String weeks,
                                                  boolean[] dayOfWeek, String frequency,
                                                  ClassSchedule schedule,
                                                  Date minDate,
                                                  Date endDate) {
        // Builds one series per selected weekday. Each series starts at minDate with the
        // schedule's hour and minute, moves forward to the first matching weekday, and then steps
        // forward until it passes the end of endDate's day. For example, with minDate a Wednesday,
        // endDate 28 days later, Monday selected, weeks "2" and a weekly frequency, the dates are
        // the Monday 5 days later and the Monday 19 days later; the next step, at day 33, is past
        // the end. Dates are grouped per weekday, not sorted.
        List<Date> sessionDates = new ArrayList<>();

        Calendar cal = new GregorianCalendar();
        Calendar timeCal = new GregorianCalendar();
        // When the schedule has no start time, timeCal keeps whatever clearTime left on the
        // current moment, and its hour and minute are used as they are.
        CalendarUtils.clearTime(timeCal);
        Calendar endCal = new GregorianCalendar();
        endCal.setTime(endDate);
        // The end bound is moved to the end of endDate's day, so a session falling on that day is
        // still included.
        CalendarUtils.setToEndOfDay(endCal);
        if (schedule.getStartTime() != null) {
            timeCal.setTime(schedule.getStartTime());
        }
        // weeks must parse as an integer, otherwise Integer.valueOf throws NumberFormatException.
        // It must also be positive, since a step of zero never moves the calendar past endCal.
        int repeatCount = Integer.valueOf(weeks);
        String weeklyString = Application.getInstance().getString(R.string.class_signup_weeks);

        // days and dayOfWeek are parallel arrays; dayOfWeek must have at least as many entries as
        // days.
        List<String> occursOn = new ArrayList<>();
        int i = 0;
        for (String day : days) {
            if(dayOfWeek[i]) {
                occursOn.add(day);
            }
            i++;
        }

        for (String day : occursOn) {
            cal.setTime(minDate);
            CalendarUtils.clearTime(cal);
            // Only hour and minute are copied from the schedule time; seconds and milliseconds
            // keep whatever clearTime leaves, and matchesDates relies on those being zero.
            cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

            advanceToDay(cal, day);

            while (cal.compareTo(endCal) <= 0) {
                sessionDates.add(cal.getTime());
                // frequency is compared with the localized weekly label. Any other value is
                // treated as months, each approximated as four weeks, so "2" months steps 8 weeks.
                if (weeklyString.equals(frequency)) {
                    cal.add(Calendar.WEEK_OF_YEAR, repeatCount);
                } else { //This must be months
                    cal.add(Calendar.WEEK_OF_YEAR, repeatCount * 4);
                }
            }
        }
        return sessionDates;
    }

    private static void advanceToDay(Calendar cal, String day) {
        //Advance date until its abbreviated weekday name matches the given day
        String curDateDay = String.format("%ta", cal.getTime());
        while (!curDateDay.equalsIgnoreCase(day)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            curDateDay = String.format("%ta", cal.getTime());
        }
    }

    public void selfSignIn(Visit[] visits) {
        // An earlier sign-in request is cancelled before a new one is built.
        if (signInRequest != null) {
            signInRequest.cancel();
        }

        // A null or empty array does nothing, and only the first visit's site visit id is sent.
        if (visits != null && visits.length > 0) {
            setLoading(true);

            long visitId = visits[0].getSiteVisitId();

            signInRequest = new UpdateClientVisitsRequest(visitId, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setLoading(false);
                    if (getListener() != null) {
                        getListener().onSignInError(error);
                    }
                    AnalyticsTracker.getInstance().logAmplitudeEvent(
                            "(Booking) | Self sign in", new Object[]{"Error", true});
                }
            }, new Response.Listener<UpdateClientVisitsResponse>() {
                @Override
                public void onResponse(UpdateClientVisitsResponse response) {
                    setLoading(false);
                    // On success the first returned visit is cast to the app's model Visit and
                    // converted into the domain Visit that the view expects.
                    if (response.isSuccess()) {
                        com.weldaza.fma.model.Visit visit =
                                (com.weldaza.fma.model.Visit) response.getVisits().get(0);
                        if (getListener() != null) {
                            getListener().onVisitSignedIn(StaffConverter.convertVisit(visit));
                        }
                    } else {
                        if (getListener() != null) {
                            getListener().onSignInError(new ApiException());
                        }
                    }

                    // The analytics flag is the inverse of the response's success value, so it is
                    // true whenever the view received a sign-in error.
                    AnalyticsTracker.getInstance()
                            .logAmplitudeEvent("(Booking) | Self sign in",
                                    new Object[]{"Error", !response.isSuccess()});
                }
            });
            signInRequest.execute();
        }
    }

    private void loadPaymentStatus(final ClassTypeObject[] classTypeObjects) {
        // Only the first element is queried and updated in place, and then the whole array goes to
        // the view. Loading has stayed on since loadFavorites and is cleared in these callbacks.
        paymentStatusRequest = ApiProvider.getInstance().getClientService().getPaymentStatus(classTypeObjects[0],
                new Response.Listener<ClassPaymentStatus>() {
            @Override
            public void onResponse(ClassPaymentStatus status) {
                paymentStatusRequest = null;
                classTypeObjects[0].updateClassStatusWithPaymentStatus(status);
                setLoading(false);
                if (getListener() != null) {
                    getListener().onPaymentStatusLoaded(classTypeObjects);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                paymentStatusRequest = null;
                setLoading(false);
                if (getListener() != null) {
                    getListener().onLoadError(error);
                }
            }
        });
    }
}
