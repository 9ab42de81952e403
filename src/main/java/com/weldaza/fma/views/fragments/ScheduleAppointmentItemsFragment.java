/*
 * Shows the bookable slots of one SessionType, taken from the fragment's arguments, in a
 * pull-to-refresh list. onResume loads only when the data is stale. onRefresh requests items for a
 * window from now to the studio's days-ahead limit, sorts them by the studio's preference and
 * installs a fresh ScheduleListAdapter with this fragment as selection listener. onPause cancels
 * an unfinished request, and a selected item opens its appointment detail through the main
 * activity.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.GetBookableItemsRequest;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ScheduleListAdapter;
import com.weldaza.fma.views.adapters.SectionedAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Lists the bookable times (staff and start time) of one appointment type from now for the studio's
 * appointments_days_ahead days (SOAP GetBookableItems); a tapped time opens the appointment detail to book it.
 */
public class ScheduleAppointmentItemsFragment extends RefreshableListFragment
        implements SectionedAdapter.SelectionListener<ScheduleItem> {

    private static final String ARGS_SESSION_TYPE = "ScheduleAppointmentItemsFragment.ARGS_SESSION_TYPE";

    private SessionType sessionType;
    private GetBookableItemsRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is set before onCreateView uses its name as the activity title.
        sessionType = (SessionType) getArguments().getSerializable(ARGS_SESSION_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(sessionType.getName());
        return inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDataStale()) {
            getDialogHelper().showLoadingDialog();
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels an unfinished load and drops the reference. Both listeners also clear it when
        // they run.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onRefresh() {
        GymSessionManager session = getApp().getCredentialsManager();
        // Studio settings can be missing. In that case the window ends at the current moment and
        // items are sorted by staff name.
        final GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        Calendar end = Calendar.getInstance();
        // With appointmentsDaysAhead of 14, the end is exactly 14 days after now. Without settings
        // or the value, end stays at the current moment.
        if (settings != null && settings.getAppointmentsDaysAhead() != null) {
            end.add(Calendar.DAY_OF_YEAR, settings.getAppointmentsDaysAhead());
        }

        // Start is read as a new current time rather than taken from end, which may already have
        // been moved forward.
        request = new GetBookableItemsRequest(sessionType.getId(), null, Calendar.getInstance().getTime(), end.getTime(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        setRefreshing(false);
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                }, new Response.Listener<GetBookableItemsResponse>() {
                    @Override
                    public void onResponse(GetBookableItemsResponse response) {
                        request = null;
                        // A null list becomes an empty one. Sorting a copy leaves the response's
                        // list as it was.
                        List<ScheduleItem> items = response.getScheduleItems() != null
                                ? new ArrayList<>(response.getScheduleItems()) : new ArrayList<ScheduleItem>();
                        // Date-then-staff order applies only when sortAppointmentsByDate is
                        // exactly TRUE. A null or false value, or no settings at all, sorts by
                        // staff name alone.
                        Collections.sort(items, settings != null && Boolean.TRUE.equals(settings.getSortAppointmentsByDate())
                                ? GetBookableItemsResponse.getItemComparatorByDateThenStaffName()
                                : GetBookableItemsResponse.getItemComparatorByStaffName());

                        // A new adapter is built on every refresh and given the same settings used
                        // for sorting, with this fragment notified of selections.
                        ScheduleListAdapter adapter = new ScheduleListAdapter(getContext(), items, settings);
                        adapter.setSelectionListener(ScheduleAppointmentItemsFragment.this);
                        setListAdapter(adapter);
                        // Only the success path calls markRefreshed. The error path leaves the
                        // refresh state unchanged.
                        markRefreshed();
                        setRefreshing(false);
                        getDialogHelper().dismissProgressDialog();
                    }
                });
        request.execute();
    }

    @Override
    public void onItemSelected(ScheduleItem item) {
        ((MainNavigationActivity) getActivity()).showFragment(Navigator.appointmentDetailFragment(item));
    }

    @Override
    public boolean shouldHandleSection(String section) {
        return false;
    }
}
