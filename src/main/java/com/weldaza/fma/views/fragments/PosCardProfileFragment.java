/*
 * Lists the saved payment cards for checkout and lets the user delete a card, add one through
 * AddPaymentCardActivity, or view the accepted card types. The payment configuration and methods
 * are kept in PosPaymentState, which is written to the instance bundle. The presenter is handed
 * over through getSavedState and restoreState. On each resume the listeners are set again and
 * refreshCards either loads the configuration or redraws the list from the cached state. The
 * presenter callbacks update that state and the adapter, and then redraw.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.domain.view.CartCheckoutPresenter;
import com.weldaza.fma.util.PosPaymentState;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.AddPaymentCardActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.PaymentMethodAdapter;
import com.weldaza.fma.views.dialogs.CreditCardTypesFragment;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.views.dialog.MaterialDialog;
import com.galrelor.connect.utils.PaymentUtils;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PosCardProfileFragment extends RefreshableListFragment
    implements CartCheckoutPresenter.BillingInfoListener, CartCheckoutPresenter.PaymentConfigListener, RetainedStateFragment.ScheduleListener {
  /**
   * May arrive through restoreState; onViewCreated creates a new one only when none was restored.
   */
  private CartCheckoutPresenter presenter;
  private PaymentMethodAdapter cardsAdapter;
  private PosPaymentState cardState;
  private SwipeRefreshLayout swipeRefresh;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Rebuilt from the bundle that onSaveInstanceState writes, so the cached configuration and
    // methods survive recreation.
    cardState = PosPaymentState.fromBundle(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pos_cc_profile, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    if (presenter == null) {
      presenter = new CartCheckoutPresenter();
    }
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The listeners are set again in onResume, which runs after any pause.
    presenter.reset();
  }

  @Override
  public void onResume() {
    super.onResume();
    registerListeners();
    // A host result of 4095 clears the cached payments, then the result is set back to
    // RESULT_CANCELED so this runs once per result.
    if (((MainNavigationActivity) getActivity()).getFragmentResult() == 4095) {
      cardState.clearPayments();
      ((MainNavigationActivity) getActivity()).setFragmentResult(Activity.RESULT_CANCELED);
    }
    refreshCards();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 444 is the request code that onAddCardClick uses; after a card is added, the configuration
    // is reloaded to show it.
    if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
      getDialogHelper().showLoadingDialog();
      presenter.loadPaymentConfiguration();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBundle(PosPaymentState.POS_CACHE_KEY, cardState.toBundle());
  }

  private void refreshCards() {
    // Three cases: no configuration yet means a load; an adapter already attached means swapping
    // in the cached methods; otherwise a new adapter is built and set.
    if (cardState.getPaymentConfiguration() == null) {
      getDialogHelper().showLoadingDialog();
      presenter.loadPaymentConfiguration();
    } else if (cardsAdapter != null && getRecyclerView().getAdapter() != null) {
      cardsAdapter.setPaymentMethods(cardState.getPaymentMethods());
      cardsAdapter.notifyDataSetChanged();
    } else {
      cardsAdapter =
          new PaymentMethodAdapter(cardState.getPaymentConfiguration(), new PaymentMethodAdapter.CardSelectListener() {
            @Override
            public void onMethodSelected(final PaymentMethod card) {
              // Looked up by tag first, so an existing delete dialog is reused rather than
              // stacked; the subscriber-card flag is passed on to the dialog builder.
              UiHelper.getOrCreateDeleteCardDialog(getChildFragmentManager(),
                  "DeletePaymentCardDialog", CartItemUtil.isSubscriberCard(card), getResources(), new MaterialDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(MaterialDialog dialog, View which) {
                      dialog.dismiss();
                      getDialogHelper().showLoadingDialog();
                      // The result comes back through onBillingInfoRemoved or onError.
                      presenter.removeBillingInfo(card);
                    }
                  }).showDialog(getChildFragmentManager());
            }
          }, new PaymentMethodAdapter.CardActionListener() {
            @Override
            public void onAddCardClick() {
              startActivityForResult(AddPaymentCardActivity.createIntent(getActivity(), cardState.getPaymentConfiguration(),
                  false), 444);

            }

            @Override
            public void onInfoClick() {
              // The card-types dialog is reused by tag if one already exists, so repeated taps
              // never add a second one.
              CreditCardTypesFragment f = (CreditCardTypesFragment) getChildFragmentManager().findFragmentByTag("CARD_INFO_DIALOG_TAG");
              if (f == null) {
                f = (CreditCardTypesFragment) CreditCardTypesFragment.newInstance(cardState.getPaymentConfiguration()).setTitleRes(R.string.accepted_here_title).setPositiveRes(android.R.string.ok);
              }
              f.show(getChildFragmentManager(), "CARD_INFO_DIALOG_TAG");
            }
          });

      setListAdapter(cardsAdapter);
    }
  }

  private void registerListeners() {

    //  Restore any existing callbacks on the presenter
    presenter.setPaymentConfigListener(this);
    presenter.setBillingInfoListener(this);
  }

  private boolean isCardListEmpty() {
    // A missing adapter counts as empty.
    return cardsAdapter == null || cardsAdapter.getItemCount() <= 0;
  }

  @Override
  protected void updateVisibility() {
    // The list is hidden before the superclass runs its own visibility logic.
    swipeRefresh.setVisibility(isCardListEmpty() ? View.GONE : View.VISIBLE);
    super.updateVisibility();
  }

  @Override
  public void onRefresh() {
    // A swipe reload shows no loading dialog; onPaymentConfigLoaded stops the swipe spinner.
    presenter.loadPaymentConfiguration();
  }

  @Override
  public void onBillingInfoRemoved(long methodId) {
    // The card is found by id in the cached list; if it is not there, only the dialog is
    // dismissed.
    PaymentMethod card = PaymentUtils.findPaymentMethodById(cardState.getPaymentMethods(), methodId);
    getDialogHelper().dismissProgressDialog();
    if (card != null) {
      // The card is removed from both the cached state and the adapter, so a later refreshCards
      // and the visible list agree.
      cardState.getPaymentMethods().remove(card);
      cardsAdapter.removePaymentMethod(card);
      updateVisibility();
    }
  }

  @Override
  public void onPaymentConfigLoaded(PaymentConfiguration config) {
    getDialogHelper().dismissProgressDialog();
    setRefreshing(false);
    cardState.setPaymentConfiguration(config);
    // The cast requires the configuration's list to be an ArrayList.
    cardState.setPaymentMethods((ArrayList<PaymentMethod>) config.getPaymentMethods());
    refreshCards();
  }

  @Override
  public void onPaymentConfigError(Exception ex) {
    getDialogHelper().dismissProgressDialog();
    getDialogHelper().showErrorDialog(ex);
  }

  @Override
  public void onError(Exception ex) {
    getDialogHelper().dismissProgressDialog();
    getDialogHelper().showErrorDialog(ex);
  }

  @Override
  public Map<String, Object> getSavedState() {
    Map<String, Object> stateMap = new HashMap<>();
    // Keyed by the presenter's simple class name, which is the key restoreState reads back.
    stateMap.put(presenter.getClass().getSimpleName(), presenter);
    return stateMap;
  }

  @Override
  public void restoreState(@NonNull Map<String, Object> stateMap) {
    // Leaves presenter null if the key is absent, in which case onViewCreated creates a new one.
    this.presenter = (CartCheckoutPresenter) stateMap.get(CartCheckoutPresenter.class.getSimpleName());
  }
}
