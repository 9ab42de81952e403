/*
 * Lists purchasable services and packages for a service category, or sets up a book-and-buy flow
 * when a class, appointment or enrollment is passed in the arguments. onCreateView reads the
 * category and pairing target from the arguments. onResume attaches the fragment as the
 * presenter's catalog listener and refreshes when data is stale or a clear flag is present.
 * onRefresh either adds the booking target to the cart through the presenter or loads the category
 * catalog, and the presenter answers through onCatalogItemsLoaded or onError. A selection opens
 * checkout, carrying the pairing target, or contract details. The presenter survives recreation
 * through saveState and restoreState and is reset on each pause.
 */
package com.weldaza.fma.views.fragments;

import timber.log.Timber;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.CartCheckoutPresenter;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.views.ContractDetailsActivity;
import com.weldaza.fma.views.POSCheckoutActivity;
import com.weldaza.fma.views.adapters.CatalogItemAdapter;
import com.weldaza.fma.views.adapters.SectionedAdapter;
import com.weldaza.fma.views.widgets.BookAndBuyHeader;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.ServiceCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to show services and packages for the current category, optionally paired with a
 * class, an appointment or an enrollment.
 */
public class POSServicesFragment extends RefreshableListFragment
        implements CartCheckoutPresenter.CatalogListener, SectionedAdapter.SelectionListener<CatalogItemOrPackageContainer>, RetainedStateFragment.ScheduleFilterCallbacks {
    /**
     * Kept across recreation through saveState/restoreState, so onViewCreated only builds one when
     * none is present; its listener is re-attached in every onResume and it is reset in onPause.
     */
    private CartCheckoutPresenter servicesPresenter;

    /**
     * Only assigned when the arguments are non-empty, and it is the category used for catalog
     * loads when there is no booking target.
     */
    private ServiceCategory serviceCategory;
    private BookAndBuyHeader bookHeader;

    // Pairing
    private ClassTypeObject classType;
    private Appointment appointment;
    private ClassSchedule enrollment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pos_services, container, false);
        bookHeader = (BookAndBuyHeader) v.findViewById(R.id.item_header_info);

        // Parse arguments
        Bundle args = getArguments();
        // Clearing the pairing fields first means null or empty arguments give no booking target;
        // serviceCategory is not cleared and keeps any earlier value.
        classType = null;
        enrollment = null;
        appointment = null;
        if (args != null && !args.isEmpty()) {
            // Several targets may be present at once, but initHeader, setupHeader and checkout all
            // give precedence to class, then appointment, then enrollment.
            classType = args.getParcelable("POSServicesFragment.ARG_CLASS");
            appointment = args.getParcelable("POSServicesFragment.ARG_APPOINTMENT");
            enrollment = args.getParcelable("POSServicesFragment.ARG_ENROLLMENT");
            serviceCategory = args.getParcelable("POSServicesFragment.ARG_CATEGORY");
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup presenter, if necessary
        if (servicesPresenter == null) {
            servicesPresenter = new CartCheckoutPresenter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, to match the presenter reset in onPause.
        servicesPresenter.setCatalogListener(this);

        // if an argument was passed to clear the items, we do it here
        boolean clearItems = false;
        Bundle args = getArguments();
        // The flag is removed once read, so it forces a single refresh rather than one on every
        // later resume.
        if (args != null && args.containsKey("POSServicesFragment.ARG_CLEAR_ITEMS")) {
            clearItems = true;
            args.remove("POSServicesFragment.ARG_CLEAR_ITEMS");
        }

        if (isDataStale() || clearItems) {
            servicesPresenter.clearCatalog();
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        servicesPresenter.reset();
    }

    @Override
    public void onRefresh() {
        // Called for its side effect of creating and installing the adapter when absent, so later
        // callbacks have a list to fill.
        getServicesAdapter();

        setLoadingState(true);
        servicesPresenter.clearCatalog();
        // With a booking target the category catalog is not requested here; the header is built
        // and the target is added to the cart instead.
        if (hasBookingTarget()) {
            // Setup book and purchase header
            setupHeader();
        } else {
            servicesPresenter.loadCatalogForCategory(serviceCategory);
        }
    }

    private void setLoadingState(boolean refreshing) {
        // hasMore mirrors the loading flag: true while a request runs, false once results or an
        // error arrive. Load-more is always switched off.
        setHasMore(refreshing);
        setRefreshing(refreshing);
        setLoadingMore(false);
    }

    private void setupHeader() {
        // Check for a class or appointment to pair this with
        bookHeader.setVisibility(hasBookingTarget() ? View.VISIBLE : View.GONE);

        // The header content is inflated before initHeader fills it with the target's details.
        bookHeader.inflate();
        initHeader();

        CatalogItemAdapter adapter = getServicesAdapter();
        // In booking mode the list cannot collapse.
        adapter.setCollapsible(false);

        // Only the first non-null target is added, in the same order initHeader uses.
        if (classType != null) {
            servicesPresenter.addClassToCart(classType);
        } else if (appointment != null) {
            servicesPresenter.addAppointmentToCart(appointment);
        } else if (enrollment != null) {
            servicesPresenter.enrollInClass(enrollment);
        }
    }

    public CatalogItemAdapter getServicesAdapter() {
        // The adapter is created lazily and then reused, so the selection listener is attached
        // only once, at creation.
        CatalogItemAdapter adapter = (CatalogItemAdapter) getListAdapter();
        if (adapter == null) {
            adapter = new CatalogItemAdapter(getActivity(), Application.getInstance().getCredentialsManager(), new ArrayList<CatalogItemOrPackageContainer>());
            setListAdapter(adapter);
            adapter.setSelectionListener(this);
        }

        return adapter;
    }

    @Override
    public void onCatalogItemsLoaded(ServiceCategory serviceCategory, List<CatalogItemOrPackageContainer> items) {

        Timber.d("Finished call for category (%1$s), with list item of %2$d",
                new Object[]{serviceCategory.getName(), Integer.valueOf(items.size())});
        CatalogItemAdapter adapter = getServicesAdapter();
        // Existing sections are dropped first, so a reload replaces the list instead of appending
        // to it.
        adapter.clearSections();
        adapter.addItems(items);

        setLoadingState(false);
        // Marks the data fresh, so isDataStale in a later onResume does not trigger another reload
        // until it goes stale again.
        markRefreshed();
    }

    @Override
    public void onServiceCategoriesLoaded(ServiceCategory[] categories) {
        // Categories are not used by this fragment
    }

    @Override
    public void onError(Exception e) {
        // Stops the loading indicators; the user only sees a short toast, and a new load comes
        // from the next refresh.
        setLoadingState(false);
        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Selection event for catalog items. Launches a checkout activity to buy the item or
     * package, or the contract details for a contract package.
     *
     * @param itemOrPackageContainer the catalog item selected
     */
    @Override
    public void onItemSelected(CatalogItemOrPackageContainer itemOrPackageContainer) {
        CatalogItem item = itemOrPackageContainer.getItem();
        CatalogPackage pkg = itemOrPackageContainer.getPackage();
        // If the container holds both, the item wins; if it holds neither, the selection is
        // ignored.
        if (item != null) {
            // A selected item means we're purchasing a service
            startActivity(POSCheckoutActivity.createIntent(getContext(), item, classType, appointment, enrollment));
        } else if (pkg != null) {
            if (pkg.isContract()) {
                // Contract packages open the details screen, and the pairing target is not passed
                // on.
                startActivity(ContractDetailsActivity.createIntent(getContext(), itemOrPackageContainer.getPackage()));
            } else {
                startActivity(POSCheckoutActivity.createIntent(getContext(), pkg, classType, appointment, enrollment));
            }
        }
    }

    @Override
    public Map<String, Object> saveState() {
        // Keyed by the presenter's runtime simple class name, which restoreState reads back using
        // CartCheckoutPresenter's simple name.
        HashMap<String, Object> stateObjects = new HashMap<>();
        if (servicesPresenter != null)
            stateObjects.put(servicesPresenter.getClass().getSimpleName(), servicesPresenter);

        return stateObjects;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> stateObjects) {
        // A missing entry leaves the field null; onViewCreated creates a fresh presenter whenever
        // it finds null.
        servicesPresenter = (CartCheckoutPresenter) stateObjects.get(CartCheckoutPresenter.class.getSimpleName());
    }

    private boolean hasBookingTarget() {
        return classType != null || appointment != null || enrollment != null;
    }

    private void initHeader() {
        if (classType != null) {
            bookHeader.initWithClass(classType);
        } else if (appointment != null) {
            bookHeader.initWithAppointment(appointment);
        } else if (enrollment != null) {
            bookHeader.initWithEnrollment(enrollment);
        }
    }

    @Override
    protected boolean canLoadMore() {
        // Paging is disabled, even though onLoadMore would reload the whole category.
        return false;
    }

    @Override
    protected void onLoadMore() {
        servicesPresenter.loadCatalogForCategory(serviceCategory);
    }

    @Override
    public boolean shouldHandleSection(String sectionName) {
        // No sections are handled here.
        return false;
    }
}
