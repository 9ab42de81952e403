/*
 * Builds a card list whose adapter gets the same PosPaymentState instance that the done button
 * reads later. The state comes in through createIntent and is saved on every onSaveInstanceState.
 * onCreate reads it again, and it goes back to the caller with RESULT_OK, always under
 * PAYMENTS_BUNDLE_KEY.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.PosPaymentState;
import com.weldaza.fma.views.adapters.CreditCardSelectAdapter;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.connect.utils.CheckoutUtils;

/**
 * Lets the client choose which stored card pays the amount due (and a contract's billing cycles);
 * returns the payment state in PAYMENTS_BUNDLE_KEY.
 */
public class POSSelectPaymentsActivity extends FMAActionBarActivity {
    public static final String PAYMENTS_BUNDLE_KEY = "POSSelectPaymentsActivity.PAYMENTS_BUNDLE_KEY";

    public static Intent createIntent(Context context, PosPaymentState paymentState) {
        return new Intent(context, POSSelectPaymentsActivity.class).putExtra(PAYMENTS_BUNDLE_KEY, paymentState.toBundle());
    }

    private PosPaymentState paymentState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_select_payments);
        getSupportActionBar().setTitle(R.string.select_payment_title);

        // After recreation the saved state takes priority over the intent, so changes made before
        // a rotation are kept instead of being read again from the original extras. Both bundles
        // hold the state under PAYMENTS_BUNDLE_KEY.
        paymentState = PosPaymentState.fromBundleWithKey(PAYMENTS_BUNDLE_KEY,
                savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        Cart cart = paymentState.getCart();
        final View done = findViewById(R.id.select_payments_done);
        RecyclerView list = findViewById(R.id.select_payments_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The amount given to the adapter is the cart total minus what CheckoutUtils reports as
        // already applied for "CreditCard". For a total of 50.00 with 20.00 applied, the list
        // works with 30.00.
        list.setAdapter(new CreditCardSelectAdapter(paymentState, cart.getTotals().getTotal()
                .subtract(CheckoutUtils.getAppliedAmount(cart, "CreditCard", true)),
                new CreditCardSelectAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean selected, PaymentMethod method) {
                        done.setEnabled(selected);
                    }
                }));
        // Sets the button's starting state for the case where the restored state already holds a
        // card. After this, only the adapter's selection callback changes it.
        done.setEnabled(!paymentState.getConsumptionMap().getCreditCards().isEmpty());
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the chosen card also pays a contract's billing cycles
                if (CheckoutUtils.requiresContractPaymentMethod(paymentState.getCart())) {
                    // Only the first card in the consumption map becomes the contract's payment
                    // method. It is set on the cart's package before the state is bundled, so the
                    // caller receives it.
                    CheckoutUtils.getCartPackage(paymentState.getCart()).setContractPaymentMethod(paymentState.getConsumptionMap().getCreditCards().get(0));
                }
                setResult(RESULT_OK, new Intent().putExtra(PAYMENTS_BUNDLE_KEY, paymentState.toBundle()));
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(PAYMENTS_BUNDLE_KEY, paymentState.toBundle());
    }
}
