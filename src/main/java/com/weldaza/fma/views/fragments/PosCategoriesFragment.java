/*
 * Shows the point-of-sale service categories and opens POSServicesActivity for the one the user
 * picks. On resume it either shows a checkout success dialog, when the host's fragment result is
 * 555, and refreshes once that dialog closes, or refreshes at once. A refresh shows any categories
 * the presenter has cached, then reloads them if the data is stale or a clear-items argument was
 * passed. The presenter is carried across recreation through the saved state map.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.domain.view.CartCheckoutPresenter;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.POSServicesActivity;
import com.weldaza.fma.views.adapters.SectionedAdapter;
import com.weldaza.fma.views.adapters.ServiceCategoryAdapter;
import com.weldaza.fma.views.dialogs.SelfDismissDialog;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.domain.ServiceCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosCategoriesFragment extends RefreshableListFragment
    implements CartCheckoutPresenter.CatalogListener, SectionedAdapter.SelectionListener<ServiceCategory>, RetainedStateFragment.ScheduleListener {
  private CartCheckoutPresenter posService;
  private SelfDismissDialog checkoutDialog;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pos_categories, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (posService == null) {
      posService = new CartCheckoutPresenter();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reused by tag; closing the dialog triggers the refresh that the 555 branch would otherwise
    // skip.
    checkoutDialog = UiHelper.getOrCreateCheckoutSuccessDialog(getChildFragmentManager(),
        "CHECKOUT_SUCCESS_TAG", new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            refreshCategories();
          }
        });
    // Result 555 is acted on once, then reset to RESULT_CANCELED.
    if (((MainNavigationActivity) getActivity()).getFragmentResult() == 555) {
      checkoutDialog.show(getChildFragmentManager(), "CHECKOUT_SUCCESS_TAG");
      ((MainNavigationActivity) getActivity()).setFragmentResult(Activity.RESULT_CANCELED);
    } else {
      refreshCategories();
    }
  }

  private void refreshCategories() {
    // Set on every refresh, because onPause calls reset on the presenter.
    posService.setCatalogListener(this);

    boolean shouldRefresh = false;

    //  check intent params for clear items
    Bundle args = getArguments();
    // The argument is removed once read, so the forced reload happens only once per argument.
    if (args != null && args.containsKey("POSCategoriesFragment.ARG_CLEAR_ITEMS")) {
      shouldRefresh = true;
      args.remove("POSCategoriesFragment.ARG_CLEAR_ITEMS");
    }

    ServiceCategory[] categories = posService.getServiceCategories();

    // Cached categories are shown right away, even when a reload follows.
    if (categories != null && categories.length > 0) {
      showCategories(categories);
    }

    //  if stale or asked to clear, fetch the categories again
    if (isDataStale() || shouldRefresh) {
      // The catalog is cleared before the reload, so old entries are not kept.
      posService.clearCatalog();
      onRefresh();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    getDialogHelper().dismissProgressDialog();
    posService.reset();
  }

  @Override
  public void onRefresh() {
    // The dialog is skipped during a swipe refresh, which shows its own spinner.
    if (!isRefreshing()) {
      getDialogHelper().showLoadingDialog();
    }

    // Every reload also empties the cart before the categories are requested.
    posService.clearCartItems();
    posService.loadServiceCategories();
  }

  @Override
  public Map<String, Object> getSavedState() {
    Map<String, Object> stateMap = new HashMap<>();

    // The null check allows for a presenter that was never created or restored.
    if (posService != null) {
      stateMap.put(posService.getClass().getSimpleName(), posService);
    }
    return stateMap;
  }

  @Override
  public void restoreState(@NonNull Map<String, Object> stateMap) {
    this.posService = (CartCheckoutPresenter) stateMap.get(CartCheckoutPresenter.class.getSimpleName());
  }

  @Override
  public void onItemSelected(ServiceCategory category) {

    Intent intent = new Intent(getContext(), POSServicesActivity.class);
    // Category id 42096 is replaced by the presenter's autopay category; every other category is
    // passed as it is.
    if (category.getId() == 42096) {
      intent.putExtra("POSServicesFragment.ARG_CATEGORY", CartCheckoutPresenter.createPosAutopayCategory());
    } else {
      intent.putExtra("POSServicesFragment.ARG_CATEGORY", category);
    }
    startActivity(intent);
  }

  @Override
  public void onServiceCategoriesLoaded(ServiceCategory[] categories) {
    showCategories(categories);
    getDialogHelper().dismissProgressDialog();
    setRefreshing(false);
    // Marks the data as fresh, which the isDataStale check in refreshCategories uses.
    markRefreshed();
  }

  @Override
  public void onCatalogItemsLoaded(ServiceCategory category, List<CatalogItemOrPackageContainer> items) {
  }

  @Override
  public void onError(Exception ex) {
    getDialogHelper().dismissProgressDialog();
    setRefreshing(false);

    // On error the current list stays as it is, and only a short toast is shown.
    Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
  }

  private ServiceCategoryAdapter showCategories(ServiceCategory[] categories) {
    // The array is copied into an ArrayList for the adapter.
    ArrayList<ServiceCategory> newCategories = new ArrayList<>(Arrays.asList(categories));
    ServiceCategoryAdapter adapter = (ServiceCategoryAdapter) getListAdapter();
    // The first load creates the adapter and sets its listener; later loads clear its sections and
    // refill it.
    if (adapter == null) {
      adapter = new ServiceCategoryAdapter(getActivity(), newCategories);
      setListAdapter(adapter);
      adapter.setSelectionListener(this);
    } else {
      adapter.clearSections();
      adapter.addItems(newCategories);
    }

    updateVisibility();
    return adapter;
  }

  @Override
  public boolean shouldHandleSection(String section) {
    // Returns false for every section.
    return false;
  }
}
