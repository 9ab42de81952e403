/*
 * Shows the services a logged-in client can buy, lets them pick from the list, and passes the
 * first picked service's product ID to a checkout screen. Loading runs as two chained requests.
 * loadServices fetches services for the sale context: a class type, an appointment, a class
 * schedule, or the gym's category filter. onServicesLoaded then fetches the client's filtered list
 * and keeps only entries that appear in both lists and fit the client's location. The merged list
 * feeds a ServicesAdapter whose selection callbacks open or close an action mode with a checkout
 * button. Context fields come from the arguments or saved state, and both requests are cancelled
 * on pause.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.GetSaleServicesRequest;
import com.weldaza.fma.api.request2.GetServicesFilteredRequest;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.views.POSCheckoutActivity;
import com.weldaza.fma.views.adapters.SectionedAdapter;
import com.weldaza.fma.views.adapters.ServicesAdapter;

import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BuyServicesFragment extends RefreshableListFragment
    implements Response.Listener, Response.ErrorListener, SectionedAdapter.SelectionListener {

    /**
     * Only the first request uses this listener, because the second passes its own. So every
     * successful response here is treated as the sale-services result.
     */
    @Override
    public void onResponse(Object response) {
        onServicesLoaded((GetServicesResponse) response);
    }

    /**
     * The first request while it runs. It is set in loadServices, cleared when a response or error
     * arrives, and cancelled in onPause.
     */
    private GetSaleServicesRequest serviceRequest;
    /**
     * The second request, started only after the first succeeds.
     */
    private GetServicesFilteredRequest pendingRequest;
    private ClassTypeObject classType;
    private Appointment appointment;
    private ClassSchedule classSchedule;
    /**
     * When true, selection is limited to one service even when no class context is set.
     */
    private boolean waitlistOnly;
    private TextView loggedOutView;
    private ViewGroup loggedInView;
    /**
     * The contextual bar shown while at least one service is selected; null when none is open.
     */
    private ActionMode actionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buyservices, container, false);

        loggedOutView = (TextView)view.findViewById(R.id.store_loggedout);
        loggedInView = (ViewGroup)view.findViewById(R.id.store_loggedin);
        TextView almostThere = (TextView)view.findViewById(R.id.almost_there);

        // Arguments set the sale context. Without them, every context field is reset so the
        // fragment lists the gym's general store.
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            classType = args.getParcelable("BuyServicesFragment.ARG_CLASS");
            appointment = args.getParcelable("BuyServicesFragment.ARG_APPOINTMENT");
            classSchedule = args.getParcelable("BuyServicesFragment.ARG_ENROLLMENT");
            waitlistOnly = args.getBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST");
        } else {
            classType = null;
            classSchedule = null;
            appointment = null;
            waitlistOnly = false;
        }

        // Saved state is read after the arguments, so values kept across recreation override the
        // original arguments.
        if (savedInstanceState != null) {
            appointment = savedInstanceState.getParcelable("BuyServicesFragment.ARG_APPOINTMENT");
            classSchedule = savedInstanceState.getParcelable("BuyServicesFragment.ARG_ENROLLMENT");
            classType = savedInstanceState.getParcelable("BuyServicesFragment.ARG_CLASS");
            waitlistOnly = savedInstanceState.getBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST");
        }

        // Any one of the three context objects counts as buying for a class. In that case the
        // banner is shown with step number 1.
        final boolean hasClass = !(appointment == null && classSchedule == null && classType == null);
        if (hasClass) {
            almostThere.setText(getString(R.string.getclasses_almost_there, 1));
        }
        almostThere.setVisibility(hasClass ? View.VISIBLE : View.GONE);

        return view;
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These are the same keys as the arguments, so onCreateView reads either source the same
        // way.
        outState.putParcelable("BuyServicesFragment.ARG_CLASS", classType);
        outState.putParcelable("BuyServicesFragment.ARG_APPOINTMENT", appointment);
        outState.putParcelable("BuyServicesFragment.ARG_ENROLLMENT", classSchedule);
        outState.putBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST", waitlistOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guests see only the logged-out message and send no request. For everyone else, services
        // reload only when the base class reports the data as stale.
        boolean isGuest = getApp().getCredentialsManager().isGuest();
        updateLoginViews(isGuest);

        if (!isGuest && isDataStale()) {
            loadServices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the action mode here also clears the adapter selection through
        // onDestroyActionMode.
        setActionModeActive(false);
        // Either stage may still be running when the fragment leaves the foreground, so both are
        // cancelled.
        if (serviceRequest != null) {
            serviceRequest.cancel();
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter goes with the view; a new one is set only when the next load completes.
        setListAdapter(null);
    }

    @Override
    public void onRefresh() {
        loadServices();
    }

    private void updateLoginViews(boolean isGuest) {
        loggedOutView.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        loggedInView.setVisibility(!isGuest ? View.VISIBLE : View.GONE);
    }

    protected void loadServices() {
        // An open selection belongs to the old list, so the action mode is closed before
        // reloading.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        
        // Without a client there is nothing to load, so both the progress dialog and the
        // pull-to-refresh spinner are stopped to keep neither on screen.
        if(!getApp().getCredentialsManager().hasClient()) {
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            return;
        }
        
        // During pull-to-refresh the list's own spinner shows progress, so the dialog is used only
        // for other loads.
        if(!isRefreshing()) {
            getDialogHelper().showProgressDialog(R.string.progress_dialog_loading_message);
        }

        GymSessionManager session = getApp().getCredentialsManager();
        // Contexts are checked in this order: class type, then appointment, then class schedule,
        // then the gym's category filter. An Enrollment sends its class type ID rather than its
        // own ID.
        if (classType != null) {
            if(classType instanceof Enrollment) {
                serviceRequest = new GetSaleServicesRequest(classType.getClassTypeId(), this, this);
            } else {
                serviceRequest = new GetSaleServicesRequest(classType.getId(), this, this);
            }
        } else if (appointment != null) {
            serviceRequest = new GetSaleServicesRequest(appointment, this, this);
        } else if (classSchedule != null) {
            serviceRequest = new GetSaleServicesRequest(classSchedule.getId().intValue(), this, this);
        } else {
            // This branch reads gym info without a null check, whereas the second stage checks it.
            GymSettings settings = session.getGymInfo().getSettings();
            serviceRequest = new GetSaleServicesRequest(settings.getServiceCategoriesIdsFilter(), this, this);
        }
        serviceRequest.execute();
    }

    /**
     * Filters the list of all services by those configured to be sold online.
     */
    public void onServicesLoaded(GetServicesResponse response) {
        // Clearing the field marks the first stage as done. A detached fragment stops here and
        // starts no second request.
        serviceRequest = null;
        if(isDetached()) {
            return;
        }
        if(response.isSuccess() ) {
            final GymSessionManager session = getApp().getCredentialsManager();
            final List<Service> returnedServices = response.getServices();
            // The second request is keyed by the client ID and decides which first-stage services
            // are kept. Errors from either stage go to onErrorResponse.
            pendingRequest = new GetServicesFilteredRequest(session.getClientId(), this, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onFilteredServicesLoaded((GetServicesResponse) response);
                }

                public void onFilteredServicesLoaded(GetServicesResponse response) {
                    pendingRequest = null;
                    if(isDetached()) {
                        return;
                    }
                    if (response.isSuccess()) {
                        final List<Service> filteredServices = response.getServices();
                        List<Service> services = new ArrayList<>();
                        // An empty location ID is treated the same as no location.
                        String clientLocId;
                        if (session != null && session.getContact() != null) {
                            clientLocId = session.getContact().getLocationid();
                        	if("".equals(clientLocId)) clientLocId = null;
                            
                        } else {
                            clientLocId = null;
                        }
                        // A service with a null or empty location applies to every client. A
                        // service with a location is kept only when that location equals the
                        // client's: a service at "3" is kept for a client at "3" and dropped for a
                        // client with no location. A service must also appear in the first-stage
                        // list, matched by Service equality.
                        for (Service filtered : filteredServices) {
                            boolean filteredIsApplicableToClient = true;
                            if ((filtered.getLocationID() != null) && !"".equals(filtered.getLocationID())) {
                                filteredIsApplicableToClient = false;
                            }
                            if(returnedServices.contains(filtered) &&
                                (filteredIsApplicableToClient || filtered.getLocationID().equals(clientLocId))) {
                                // The first-stage object is kept and takes its group, group ID,
                                // description and category from the filtered copy.
                                Service retrievedService = returnedServices.get(returnedServices.indexOf(filtered));
                                retrievedService.setTypeGroup(filtered.getTypeGroup());
                                retrievedService.setTypeGroupID(filtered.getTypeGroupID());
                                retrievedService.setDescription(filtered.getDescription());
                                retrievedService.setCategoryID(filtered.getCategoryID());
                                services.add(retrievedService);
                            }
                        }

                        // The HashSet drops duplicates by Service equality but loses order, which
                        // the sort below restores.
                        final Set<Service> servicesSet = new HashSet<>(services);
                        services.clear();
                        services.addAll(servicesSet);

                        GymSettings settings = null;
                        if (session.getGymInfo() != null) {
                            settings = session.getGymInfo().getSettings();
                        }

                        // Falls back to alphabetical order when gym settings are missing.
                        Collections.sort(services,
                                (settings != null ? settings.getGetServicesSortOrder() : GetServicesSortOrder.ALPHABETICALLY).getComparator());

                        ServicesAdapter servicesAdapter = new ServicesAdapter(getActivity(), session, services);
                        // Any sale context, or waitlist mode, limits the choice to one service
                        // (mode 1); the general store uses mode 2.
                        boolean singleSelectionEnabled = classType != null || appointment != null || classSchedule != null || waitlistOnly;
                        servicesAdapter.setSelectionMode(singleSelectionEnabled ? 1 : 2);
                        servicesAdapter.setSelectionListener(BuyServicesFragment.this);
                        setListAdapter(servicesAdapter);

                    }

                    // Runs after both a successful and an unsuccessful response, so progress
                    // indicators stop either way.
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);

                }
            });
            pendingRequest.execute();

        } else {
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Either stage may be the one that failed, so both references are cleared.
        serviceRequest = null;
        pendingRequest = null;
        
        if(isDetached()) {
            return;
        }
        
        getDialogHelper().dismissProgressDialog();
        setRefreshing(false);
        getDialogHelper().showErrorDialog(error);
    }

    private void setActionModeActive(boolean active) {
        // These guards keep at most one action mode open; a repeated call with the current state
        // does nothing.
        if (active && actionMode == null) {
            actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionModeCallback());

        } else if (!active && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    private void startCheckout() {
    	final ServicesAdapter adapter = (ServicesAdapter) getListAdapter();
        // Only the first selected service's product ID reaches checkout, together with the sale
        // context. The method expects a non-empty selection, which the action mode only offers
        // while at least one service is selected.
        final List<Service> services = new ArrayList<Service>(adapter.getSelectedServices());
        Long productId = services.get(0).getProductID();

        Intent intent = POSCheckoutActivity.createIntent(getContext(), productId, classType, appointment, classSchedule);
        startActivity(intent);
    }

    @Override
    public void onItemSelected(Object sender) {
        ServicesAdapter adapter = (ServicesAdapter)getListAdapter();

        List<Service> selectedServices = new ArrayList<>(adapter.getSelectedServices());
        // Opens the action mode on the first selection and closes it when the last one is cleared.
        setActionModeActive(selectedServices.size() > 0);
    }

    @Override
    public boolean shouldHandleSection(String section) {
        // No section is ever handled here; every call returns false.
        return false;
    }

    class ActionModeCallback implements ActionMode.Callback
    {
        private ActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The toolbar is tagged with the mode. The mode's private context view, read through
            // reflection, then gets a start margin and the toolbar's width. If the field is
            // missing or unreadable, the stack trace is printed and the mode opens unaligned. The
            // cast expects the activity to create a StandaloneActionMode.
            final Toolbar bar = (Toolbar)getActivity().findViewById(R.id.toolbar);
            final StandaloneActionMode modeImpl = (StandaloneActionMode) mode;
            try {
                // Aligns the action mode's context view with the toolbar
                Field mContextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
                if (mContextViewField != null && bar != null) {
                    bar.setTag(mode);
                    mContextViewField.setAccessible(true);
                    final View mContextView = (View) mContextViewField.get(modeImpl);
                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContextView.getLayoutParams();
                    MarginLayoutParamsCompat.setMarginStart(params,
                            (int) getResources().getDimension(R.dimen.actionModeMargin));
                    params.width = bar.getWidth();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The single checkout item is always shown as a button; onActionItemClicked matches it
            // by this ID.
            menu.add(Menu.NONE, R.id.getclasses_checkout, Menu.NONE, R.string.getclasses_checkout).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu)
        {
            // The selection count is read in a background task, then the title and custom view
            // text are set on the UI thread. For example, two selected services fill
            // getclasses_checkout_title with 2.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    final int t = ((ServicesAdapter) getListAdapter()).getSelectedServices().size();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mode.setTitle(getString(R.string.getclasses_checkout_title, t));
                            final View v = mode.getCustomView();
                            if (v != null) {
                                final TextView text = (TextView) v;
                                final Context context = getContext();
                                text.setText(getString(R.string.getclasses_checkout_text,
                                        context.getString(R.string.getclasses_checkout), t));
                                mode.setCustomView(v);
                            }
                        }
                    });
                    return null;
                }

            }.execute();
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            boolean result;
            switch (item.getItemId()) {
            case R.id.getclasses_checkout:
                startCheckout();
                result = true;
                break;
            default:
                result = false;
                break;
            }
            // Finishing the mode also runs onDestroyActionMode and clears the selection, even
            // after checkout has started.
            mode.finish(); // Action picked, so close the CAB
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            ((ServicesAdapter)getListAdapter()).clearSelection();
            // Resetting the field lets setActionModeActive open a new mode on the next selection.
            actionMode = null;
        }
    }
}
