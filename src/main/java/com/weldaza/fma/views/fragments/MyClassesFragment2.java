/*
 * Shows the signed-in client's upcoming booked classes, or their waitlist entries, in one list,
 * and opens a class detail screen when a row is tapped. A load runs in two stages. loadVisits
 * fetches three months of schedule, then filters and sorts it into the visits field. loadWaitlist
 * then fetches waitlist entries, folds position-zero entries into the matching visits and renders
 * whichever list menuId selects. menuId, visits and waitlistEntries are shared by these callbacks
 * and saved across recreation, and each request field is cancelled before reuse and cleared in
 * onPause.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.GetClientScheduleRequest;
import com.weldaza.fma.api.request2.GetWaitlistEntriesRequest;
import com.weldaza.fma.d.a.b.rules.VisitRules;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.SectionedAdapter;
import com.weldaza.fma.views.fragments.adapters.VisitsAdapter;
import com.weldaza.fma.views.fragments.adapters.WaitlistAdapter;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.FavoriteClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the selection listener on both adapters it builds, so taps from either list
 * arrive at onItemSelected.
 */
public class MyClassesFragment2 extends RequiredAccountFragment implements SectionedAdapter.SelectionListener {

    /**
     * Bundle keys for the saved lists, the menu choice and the studio. The studio key lets a
     * restore be skipped when the session has moved to another gym.
     */
    private static final String SAVED_LIST = "ProfileMyClassesFragment.SAVED_LIST";
    private static final String SAVED_WAITLIST_LIST = "ProfileMyClassesFragment.SAVED_WAITLIST_LIST";
    private static final String SAVED_MENU_ID = "ProfileMyClassesFragment.SAVED_MENU_ID";
    private static final String SAVED_STUDIO_ID = "ProfileMyClassesFragment.SAVED_STUDIO_ID";

    /**
     * Selects which list is rendered and how a tapped row is cast: R.id.menu_classes means visits,
     * and any other value means waitlist entries.
     */
    protected int menuId;

    /**
     * Holds the filtered, date-sorted upcoming visits. The schedule callback clears and refills it
     * in place, and the waitlist callback reads it again.
     */
    protected ArrayList<Visit> visits = new ArrayList<>();
    private ArrayList<WaitlistEntry> waitlistEntries = new ArrayList<>();

    /**
     * Set while a favorite-class lookup is referenced. reload skips loading while it is set, and
     * onPause clears it.
     */
    private JsonRequest<FavoriteClass[]> classesRequest;
    private GetClientScheduleRequest visitsRequest;
    private GetWaitlistEntriesRequest waitlistRequest;

    private GymSessionManager session;
    /**
     * Gym id captured at creation, written into the saved state and compared against the session
     * on restore.
     */
    private String studioId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApp().getCredentialsManager();
        studioId = session.getGymId();
        // Defaults to the classes view; a restored state may replace it in onCreateView.
        menuId = R.id.menu_classes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);

        // Saved lists are restored only when the saved studio id equals the session's current gym
        // id, so data from another gym is not shown. Otherwise the empty lists from field
        // initialisation stay.
        if (savedInstanceState != null &&
                savedInstanceState.getString(SAVED_STUDIO_ID, "").equals(session.getGymId())) {
            visits = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            waitlistEntries = savedInstanceState.getParcelableArrayList(SAVED_WAITLIST_LIST);
            menuId = savedInstanceState.getInt(SAVED_MENU_ID);
        }

        Bundle args = getArguments();
        if (args != null) {
            Visit visit = args.getParcelable("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
            // When the arguments carry a visit under this key, its class detail opens right away.
            // Removing the extra first keeps a later recreation with the same arguments from
            // opening the visit a second time.
            if (visit != null) {
                // Consume the extra
                args.remove("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
                // Open visit
                openVisit(visit);
            }
        }

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The studio id is saved alongside the lists so that onCreateView can reject them if the
        // session's gym has changed.
        outState.putParcelableArrayList(SAVED_LIST, visits);
        outState.putParcelableArrayList(SAVED_WAITLIST_LIST, waitlistEntries);
        outState.putInt(SAVED_MENU_ID, menuId);
        outState.putString(SAVED_STUDIO_ID, studioId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onVerified() {
        // Loading starts when the account check passes, not when the view is created.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each request is cancelled and its field nulled. This matters for classesRequest in
        // particular, because reload refuses to load while it is set.
        if (classesRequest != null) {
            classesRequest.cancel();
            classesRequest = null;
        }

        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }

        if (waitlistRequest != null) {
            waitlistRequest.cancel();
            waitlistRequest = null;
        }

        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Does nothing while a favorite-class lookup is still referenced; otherwise it starts the
     * visits-then-waitlist chain.
     */
    protected void reload() {
        if (classesRequest == null) {
            loadVisits();
        }
    }

    /**
     * First stage of a load. On success it leaves rendering to loadWaitlist. On a missing client,
     * a request error or an unsuccessful response, it shows an empty list and ends the progress
     * and refresh indicators itself.
     */
    protected void loadVisits() {
        // Cancel latest request if still pending
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        // Cancel action if no user session is in progress
        if (!session.hasClient()) {
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            showVisitList(Collections.<Visit>emptyList());
            return;
        }

        // Show dialog when pull to refresh is not being used
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }

        // Start date
        Date start = Calendar.getInstance().getTime();
        // End date is 3 months in the future
        Calendar endCalendar = new GregorianCalendar();
        // The window runs from now to three calendar months ahead. Adding to MONTH clamps the day,
        // so the thirty-first moves to the last day of a shorter target month.
        endCalendar.add(Calendar.MONTH, 3);
        Date end = endCalendar.getTime();

        visitsRequest = new GetClientScheduleRequest(start, end,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared first so that a later loadVisits does not cancel a finished
                        // request.
                        visitsRequest = null;
                        showVisitList(Collections.<Visit>emptyList());
                        getDialogHelper().dismissProgressDialog();
                        // Shows a generic error instead of the Volley error's details.
                        getDialogHelper().showErrorDialog(new Throwable());
                        setRefreshing(false);
                    }
                },
                new Response.Listener<GetVisitsResponse>() {
                    @Override
                    public void onResponse(GetVisitsResponse response) {

                        visitsRequest = null;

                        if (response.isSuccess()) {

                            // Clearing the shared list in place keeps the same reference that
                            // onSaveInstanceState and the waitlist callback read.
                            visits.clear();

                            List<Visit> responseVisits = response.getVisits();
                            // The response's list is filtered in place before it is copied, so
                            // only upcoming visits that have a class reach visits.
                            filterVisits(responseVisits);
                            visits.addAll(responseVisits);

                            // With visits in date order, the waitlist matching later marks the
                            // earliest visit of a class when several visits share its ID.
                            Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());

                            // Load and match waitlist entries
                            loadWaitlist();

                        } else {
                            showVisitList(Collections.<Visit>emptyList());
                            getDialogHelper().dismissProgressDialog();
                            setRefreshing(false);
                        }
                    }
                });
        visitsRequest.execute();
    }

    /**
     * Removes, in place, every visit that VisitRules reports as having no class or as past. The
     * parameter shadows the visits field, so the method acts on whatever list the caller passes.
     */
    protected void filterVisits(List<Visit> visits) {

        Iterator<Visit> visitIterator = visits.iterator();
        while (visitIterator.hasNext()) {
            Visit visit = visitIterator.next();
            if (!(VisitRules.hasClass(visit)) || VisitRules.isPast(visit)) {
                visitIterator.remove();
            }
        }
    }

    /**
     * Builds a new adapter on each call. The instructor-name and waitlist-confirmation flags stay
     * false when the session has no gym info.
     */
    protected void showVisitList(List<Visit> visits) {

        boolean showStaffName = session.getGymInfo() != null
                && session.getGymInfo().getSettings().isInstructorNameAvailable();

        boolean disableWaitlistConfirmation = session.getGymInfo() != null
                && session.getGymInfo().getSettings().getHideWaitlistConfirmInfo();

        VisitsAdapter visitsAdapter = new VisitsAdapter(getActivity(), visits, showStaffName, disableWaitlistConfirmation);
        visitsAdapter.setSelectionListener(this);
        setListAdapter(visitsAdapter);
    }

    /**
     * Duration display stays off unless gym info is present and its settings allow it.
     */
    private void showWaitlist(List<WaitlistEntry> waitlistEntries) {

        // Determine whether the studio has class duration available
        boolean showDuration = false;
        if (session.getGymInfo() != null) {
            showDuration = session.getGymInfo().getSettings().isClassDurationAvailable();
        }

        WaitlistAdapter waitlistAdapter = new WaitlistAdapter(getActivity(), waitlistEntries, showDuration);
        waitlistAdapter.setSelectionListener(this);
        setListAdapter(waitlistAdapter);
    }


    /**
     * Resolves a class ID to its favorite-class record through the client service. The site id
     * comes from the session contact, or is an empty string when there is no contact.
     */
    private void loadFavoriteClasses(final Integer classId) {
        // Cancel latest favorite class request if still pending
        if (classesRequest != null) {
            classesRequest.cancel();
        }

        // Show loading dialog when pull to refresh is not being used
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }

        // Make request
        String studioIdToSearch;
        if (session.getContact() != null) {
            studioIdToSearch = session.getContact().getSiteid();
        } else {
            studioIdToSearch = "";
        }
        classesRequest = ApiProvider.getInstance().getClientService().getFavoriteClasses(studioIdToSearch,
                classId,
                new Response.Listener<FavoriteClass[]>() {
                    @Override
                    public void onResponse(final FavoriteClass[] favoriteClass) {

                        // Only the first returned record is used, and an empty result shows a
                        // server-data error. getActivity() is cast to MainNavigationActivity, so
                        // this fragment must be hosted by that activity.
                        if (favoriteClass.length > 0) {
                            ((MainNavigationActivity) getActivity()).showFragment(Navigator.classDetailFragment(favoriteClass[0]));
                        } else {
                            ApiException exception = new ApiException(getString(R.string.server_data_error));
                            getDialogHelper().showErrorDialog(exception);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the field here lets reload start a new load after a failed
                        // lookup.
                        classesRequest = null;
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(new Throwable());
                    }
                }
        );
    }


    /**
     * Second stage of a load, reached only from a successful schedule response. It replaces
     * waitlistEntries, folds position-zero entries into visits, renders the list chosen by menuId,
     * and then ends the progress and refresh indicators. With no client id it stops before
     * creating a request.
     */
    protected void loadWaitlist() {

        // Cancel latest request if still pending
        if (waitlistRequest != null) {
            waitlistRequest.cancel();
        }

        // Without a client id there is nothing to load
        if (session.getClientId() == null) {
            waitlistRequest = null;
            return;
        }

        String clientId = session.getClientId();

        waitlistRequest = new GetWaitlistEntriesRequest(clientId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the visits are still shown, without waitlist matching, unless
                        // the waitlist view is selected; in that case the current adapter stays.
                        if (menuId != R.id.menu_waitlists) {
                            showVisitList(visits);
                        }
                        setRefreshing(false);
                        getDialogHelper().dismissProgressDialog();
                        waitlistRequest = null;
                    }
                },
                new Response.Listener<GetWaitlistEntriesResponse>() {
                    @Override
                    public void onResponse(GetWaitlistEntriesResponse response) {
                        // The list is replaced in place rather than reassigned, so
                        // onSaveInstanceState keeps saving the same list.
                        waitlistEntries.clear();
                        waitlistEntries.addAll(response.getWaitlistEntries());

                        // Must run after both lists are filled, because it drops entries at
                        // position zero and copies their confirmed flag onto visits.
                        matchWaitlistToVisits();

                        if (menuId == R.id.menu_waitlists) {
                            showWaitlist(waitlistEntries);
                            setRefreshing(false);
                        } else {
                            showVisitList(visits);
                            setRefreshing(false);
                        }

                        getDialogHelper().dismissProgressDialog();
                        waitlistRequest = null;
                    }
                });

        waitlistRequest.execute();
    }

    /**
     * Returns early when either list is null or empty, so no entry is removed unless there are
     * visits to match against. Example: entries for class 7 at position 0 and class 9 at position
     * 2, with a visit for class 7, leave only the class 9 entry, and the class 7 visit takes the
     * entry's confirmed value.
     */
    private synchronized void matchWaitlistToVisits() {

        if (visits == null || visits.isEmpty() || waitlistEntries == null || waitlistEntries.isEmpty()) {
            return;
        }

        Iterator<WaitlistEntry> entryIterator = waitlistEntries.iterator();
        while (entryIterator.hasNext()) {
            WaitlistEntry entry = entryIterator.next();
            if (entry.getPosition() == 0) {
                // An entry at position 0 is removed and its confirmed
                // flag copied to the matching visit (if any)
                entryIterator.remove();

                for (int i=0; i<visits.size(); i++) {
                    Visit visit = visits.get(i);
                    // The first visit in date order with an equal, non-null class ID gets the
                    // flag. An entry with no matching visit is still removed.
                    if (visit.getClassID() != null && visit.getClassID().equals(entry.getClassID())) {
                        visit.setConfirmed(entry.getConfirmed());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(Object element) {

        // The cast relies on menuId matching the adapter shown: rows are Visit under
        // R.id.menu_classes and WaitlistEntry otherwise.
        if (menuId == R.id.menu_classes) {
            openVisit((Visit) element);
        } else {
            openWaitlistEntry ((WaitlistEntry) element);
        }
    }


    /**
     * Both open paths reduce the row to its class ID and go through the favorite-class lookup.
     */
    private void openVisit(Visit visit) {
        loadFavoriteClasses(visit.getClassID());
    }


    private void openWaitlistEntry(WaitlistEntry entry) {
        loadFavoriteClasses(entry.getClassID());
    }


    @Override
    public boolean shouldHandleSection(String section) {
        // Returns false for every section name.
        return false;
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.profile_myclasses_empty_list;
    }
}
