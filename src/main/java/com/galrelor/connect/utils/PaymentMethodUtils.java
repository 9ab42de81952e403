package com.galrelor.connect.utils;

import com.galrelor.android.api.sales.model.payments.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodUtils {

    /**
     * @return the client's account credit among the methods, or null if it has none (or no methods are loaded)
     */
    public static PaymentMethod getAccountPaymentMethod(ArrayList<PaymentMethod> paymentMethods) {
        if (paymentMethods != null) {
            for (PaymentMethod method : paymentMethods) {
                if (method.isAccount()) {
                    return method;
                }
            }
        }
        return null;
    }
}
