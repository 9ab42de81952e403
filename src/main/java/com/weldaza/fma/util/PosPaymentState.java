/*
 * Keeps the payment flow's state in one object that can be saved to and rebuilt from an Android
 * Bundle. toBundle writes the payment methods as a Serializable, the configuration and cart as
 * JSON strings and the consumption map as its own nested Bundle. The Bundle constructor reads them
 * back in the same shape. addPaymentMethod keeps the method list and the configuration's copy of
 * it in step.
 */
package com.weldaza.fma.util;

import android.os.Bundle;

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all of the data generated during the payment flow. This way all of the payment fragments
 * can share the same state and all can be cleaned up together.
 *
 * POS cache refers to the consumption map, the payment configuration class that keeps track of the
 * payment methods that have already been selected and the Cart at the location.
 */
public class PosPaymentState {
    /**
     * Every Bundle key below is prefixed with CLASS_NAME, and callers store the whole toBundle
     * result under POS_CACHE_KEY, which fromBundle reads back.
     */
    public static final String CLASS_NAME = "w";
    private static final String ALL_PAYMENT_METHODS_KEY = CLASS_NAME + ".SAVED_INSTANCE_STATE_ALL_PAYMENT_METHODS";
    private static final String PAYMENT_CONFIGURATION_KEY = CLASS_NAME + ".SAVED_INSTANCE_STATE_PAYMENT_CONFIGURATION";
    private static final String CONSUMPTION_MAP_KEY = CLASS_NAME + ".SAVED_INSTANCE_STATE_CONSUMPTION_MAP";
    private static final String CART_KEY = CLASS_NAME + ".SAVED_INSTANCE_STATE_CART";
    public static final String POS_CACHE_KEY = CLASS_NAME + ".SAVED_INSTANCE_STATE_POS_CACHE";

    private PosConsumptionMap consumptionMap;
    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentConfiguration paymentConfiguration;
    private Cart cart;

    public static PosPaymentState fromBundle(Bundle bundle) {
        return PosPaymentState.fromBundleWithKey(PosPaymentState.POS_CACHE_KEY, bundle);
    }

    public static PosPaymentState fromBundleWithKey(String key, Bundle bundle) {
        // The constructor never returns null, so the fallback below runs only when bundle itself
        // is null. A missing key still yields an object, with every field left null.
        PosPaymentState state = bundle == null ? null : new PosPaymentState(bundle.getBundle(key));
        if (state == null) {
            state = new PosPaymentState();
        }

        return state;
    }

    public PosPaymentState() {
    }

    public PosPaymentState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Built even when the nested Bundle is absent, since toBundle skips this key for a
            // null map.
            consumptionMap = new PosConsumptionMap(savedInstanceState.getBundle(CONSUMPTION_MAP_KEY));
            paymentConfiguration = GsonHelper.fromJson(savedInstanceState.getString(PAYMENT_CONFIGURATION_KEY), PaymentConfiguration.class);

            // Unchecked cast. The result is copied so that later additions go to a list this
            // object owns.
            List<PaymentMethod> savedMethods = (List<PaymentMethod>) savedInstanceState.getSerializable(ALL_PAYMENT_METHODS_KEY);
            if (savedMethods != null) {
                paymentMethods = new ArrayList<>(savedMethods);
            }

            // The configuration is read from JSON separately, so the restored list is handed back
            // to it so both start with the same methods.
            if (paymentMethods != null && paymentConfiguration != null) {
                paymentConfiguration.setPaymentMethods(paymentMethods);
            }

            cart = GsonHelper.fromJson(savedInstanceState.getString(CART_KEY), Cart.class);
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ALL_PAYMENT_METHODS_KEY, paymentMethods);
        bundle.putString(PAYMENT_CONFIGURATION_KEY, GsonHelper.toJson(paymentConfiguration));
        if (consumptionMap != null) {
            bundle.putBundle(CONSUMPTION_MAP_KEY, consumptionMap.toBundle());
        }
        bundle.putString(CART_KEY, GsonHelper.toJson(cart));

        return bundle;
    }

    /**
     * Needs both paymentMethods and paymentConfiguration to be non-null. contains uses equals, so
     * adding a method already present returns false and changes nothing. Adding a new one to [A]
     * gives [A, B], and the configuration receives that list.
     */
    public boolean addPaymentMethod(PaymentMethod newMethod) {
        boolean methodAdded = false;
        if (!paymentMethods.contains(newMethod)) {
            methodAdded = paymentMethods.add(newMethod);
            paymentConfiguration.setPaymentMethods(paymentMethods);
        }
        return methodAdded;
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Unlike addPaymentMethod, this does not update the configuration.
     */
    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public PaymentConfiguration getPaymentConfiguration() {
        return paymentConfiguration;
    }

    public void setPaymentConfiguration(PaymentConfiguration paymentConfiguration) {
        this.paymentConfiguration = paymentConfiguration;
    }

    public PosConsumptionMap getConsumptionMap() {
        return consumptionMap;
    }

    public void setConsumptionMap(PosConsumptionMap consumptionMap) {
        this.consumptionMap = consumptionMap;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    /**
     * Leaves the consumption map and cart in place, so only the selected payments are reset.
     */
    public void clearPayments() {
        paymentMethods = null;
        paymentConfiguration = null;
    }
}
