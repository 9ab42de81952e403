/*
 * Lists the signed-in user's visits from the last six months, leaving out future and
 * late-cancelled ones, and can open a rating dialog for one visit named by a ReviewEvent argument.
 * onVerified and reload set a counter of two and start the visits and ratings fetches together.
 * The ratings path decrements on success, on failure or when skipped, and the visits path
 * decrements on a successful response. Whichever brings the counter to zero calls updateList,
 * which builds the adapter and may show the review dialog. The shown flag is saved in instance
 * state so a dismissed dialog does not reopen after recreation.
 */
package com.weldaza.fma.views.fragments;

import timber.log.Timber;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.GetClientScheduleRequest;
import com.weldaza.fma.d.a.b.rules.VisitRules;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.views.adapters.VisitAdapter;
import com.weldaza.fma.views.dialogs.RateReviewDialog;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.Rating;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MyClassesFragment extends RequiredAccountFragment {
    /**
     * Counts outstanding fetches, and the callback that brings it to zero is the one that builds
     * the list, so the list waits for both results.
     */
    private AtomicInteger pendingRequests = new AtomicInteger();
    private GymSessionManager session;
    private GetClientScheduleRequest visitsRequest;
    /**
     * Filled in place by the visits response and passed to each new adapter, and also searched by
     * the review-dialog lookups.
     */
    private List<Visit> visits = new ArrayList<>();
    /**
     * Parsed from the fragment arguments only while the dialog has not yet been shown.
     */
    private ReviewEvent reviewEvent;
    /**
     * Set only when the review dialog is dismissed, and restored in onCreate so a recreated
     * fragment skips parsing the event again.
     */
    private boolean reviewDialogShown = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        session = getApp().getCredentialsManager();
        if (savedState != null) {
            // Reads the flag under the same key that onSaveInstanceState writes.
            reviewDialogShown = savedState.getBoolean("reviewDialogDisplayedState");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Once the dialog was dismissed, reviewEvent stays null, so updateList will not offer
            // it again.
            if (!reviewDialogShown) {
                reviewEvent = GsonHelper.fromJson(args.getString("ReviewEvent"), ReviewEvent.class);
            }
        }

        return rootView;
    }

    @Override
    protected void onVerified() {
        // The list is built once both the visits and the ratings requests have finished
        pendingRequests.set(2);
        fetchVisits();
        // Passing false refetches ratings only when the cache reports them expired, while reload
        // forces a refetch.
        fetchRatings(false);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    protected void reload() {

        // The list is built once both the visits and the ratings requests have finished
        pendingRequests.set(2);
        fetchVisits();
        fetchRatings(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        // Also cancels queued schedule calls by URL, built from the current user id, or 0 when
        // there is no user.
        ApiProvider.getInstance()
                      .cancelRequestsByUrl(ApiUrls.getClientScheduleUrl(SessionManager.getUser() != null ? SessionManager.getUser().getId() : 0));
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Cancels any earlier request first, so only the newest response can fill the list. Guests get
     * no request, and a loading dialog is shown only when pull-to-refresh is not already showing
     * progress.
     */
    private void fetchVisits() {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }
        if (session.isGuest()) {
            setRefreshing(false);
            return;
        }
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }

        // Calendar.add rolls the year back as needed, so the range runs from the same day six
        // months ago up to now.
        GregorianCalendar gc = new GregorianCalendar();
        gc.add(Calendar.MONTH, -6);
        Date startRange = gc.getTime();
        Date endRange = Calendar.getInstance().getTime();

        visitsRequest = new GetClientScheduleRequest(startRange,
                endRange,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared so that onPause and the next fetch do not cancel a request that
                        // has already finished.
                        visitsRequest = null;
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(new Throwable());
                        setRefreshing(false);
                    }
                },
                new Response.Listener<GetVisitsResponse>() {

                    @Override
                    public void onResponse(GetVisitsResponse scheduleResponse) {
                        visitsRequest = null;
                        if (scheduleResponse.isSuccess()) {
                            visits.clear();
                            List<Visit> saved = scheduleResponse.getVisits();
                            // filterVisits removes entries from the response list in place before
                            // copying, so subclasses that override it change what is shown.
                            filterVisits(saved);
                            visits.addAll(saved);
                            // Sorting and then reversing leaves the visits in the opposite order
                            // of the comparator.
                            Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                            Collections.reverse(visits);
                            // Only a successful response counts toward the counter.
                            if (pendingRequests.decrementAndGet() == 0) {
                                updateList();
                            }
                        }
                        getDialogHelper().dismissProgressDialog();
                        setRefreshing(false);
                    }
                });
        visitsRequest.execute();
    }

    /**
     * Staff names stay hidden when no gym info is loaded. The adapter is rebuilt from the current
     * visits on every call.
     */
    private void updateList() {
        boolean showStaffName = false;
        if (session.getGymInfo() != null) {
            GymSettings settings = session.getGymInfo().getSettings();
            showStaffName = settings.isInstructorNameAvailable();
        }

        boolean reviewsDisabled = !session.isReviewsEnabled();

        // if the fragment has been removed while waiting on web calls, don't continue to update
        if (getActivity() != null) {
            setListAdapter(new VisitAdapter(getActivity(), visits, showStaffName, reviewsDisabled));
            if (reviewEvent != null && !reviewDialogShown) {
                showReviewDialog();
            }
        }
    }

    /**
     * Picks the lookup by event type. Any other type leaves visit null, and then no dialog opens.
     */
    private void showReviewDialog() {
        ReviewEvent.ReviewEventType reviewEventType = reviewEvent.getType();
        int eventId = reviewEvent.getEventId();
        Visit visit = null;

        if (reviewEventType == ReviewEvent.ReviewEventType.CLASS) {
            visit = findClassVisit(eventId);
        } else if (reviewEventType == ReviewEvent.ReviewEventType.APPOINTMENT) {
            visit = findAppointmentVisit(eventId);
        }

        // An id of 0 counts as unknown, and a visit with no end time is never treated as past.
        boolean isVisitValid = visit != null && visit.getId() != 0;
        boolean isVisitInPastAndValid = visit != null && visit.getEndDateTime() != null
                && visit.getEndDateTime().getTime() < System.currentTimeMillis();

        // only open the review dialog for a known visit that has already ended
        if (isVisitValid && isVisitInPastAndValid) {
            // Passes the cached rating for this visit. The completion callback refreshes the list
            // rows, and dismissing the dialog marks it as shown.
            RateReviewDialog.newInstance(visit, ReferenceDataCache.getInstance().getRating(visit.getId()), new TaskCallback<Rating>() {
                @Override
                public void onTaskComplete(Rating rating) {
                    if (getListAdapter() != null) {
                        getListAdapter().notifyDataSetChanged();
                    }
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reviewDialogShown = true;
                }
            }, true).show(getActivity().getSupportFragmentManager(), "RateReviewDialog");

            // Logged only when the dialog actually opens.
            AnalyticsTracker.getInstance().logAmplitudeEvent("(My Attendance) | Rate and review tapped");
        }
    }

    /**
     * Linear scan that returns the first match. The null check comes before the Integer is unboxed
     * for comparison with the int id.
     */
    private Visit findAppointmentVisit(int appointmentId) {

        for (Visit v : visits) {

            if (v.getAppointmentID() != null && v.getAppointmentID() == appointmentId) {
                return v;
            }
        }

        return null;
    }

    private Visit findClassVisit(int classId) {

        for (Visit v : visits) {

            if (v.getClassID() != null && v.getClassID() == classId) {
                return v;
            }
        }

        return null;
    }


    /**
     * When reviews are off, or the cache is fresh and no refresh is forced, no call is made and
     * the counter drops at once. Both network outcomes also decrement, so a ratings failure still
     * lets the list be built with whatever is cached.
     */
    protected void fetchRatings(boolean forceUpdate) {
        if (session.isReviewsEnabled() && (forceUpdate || ReferenceDataCache.getInstance().isRatingsExpired())) {
            ApiProvider.getInstance()
                          .getRatingService()
                          .getMyRatings(new Response.Listener<Rating[]>() {
                              @Override
                              public void onResponse(Rating[] result) {
                                  // Stores the ratings where showReviewDialog reads them through
                                  // getRating.
                                  ReferenceDataCache.getInstance().cacheRatings(result);
                                  if (pendingRequests.decrementAndGet() == 0) {
                                      updateList();
                                  }
                              }
                          }, new Response.ErrorListener() {
                              @Override
                              public void onErrorResponse(VolleyError error) {
                                  Timber.e(error, "Get all ratings failed");
                                  if (pendingRequests.decrementAndGet() == 0) {
                                      updateList();
                                  }
                              }
                          });
        } else if (pendingRequests.decrementAndGet() == 0) {
            updateList();
        }
    }

    /**
     * Keeps only visits that are neither future nor late-cancelled, and the list must support
     * iterator removal.
     */
    protected void filterVisits(List<Visit> visits) {
        Iterator<Visit> it = visits.iterator();
        while (it.hasNext()) {
            Visit v = it.next();
            if (VisitRules.isFuture(v) || VisitRules.isLateCancelled(v)) {
                it.remove();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("reviewDialogDisplayedState", reviewDialogShown);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.profile_myclasses_empty_list;
    }
}
