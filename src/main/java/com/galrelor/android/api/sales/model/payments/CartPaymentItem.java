/*
 * Holds one payment applied to the cart; Cart.getTotalAppliedGiftCardBalance adds the consumption
 * amounts of gift card payments and skips those whose consumption is null.
 */
package com.galrelor.android.api.sales.model.payments;

import java.math.BigDecimal;

/**
 * A payment method applied to the cart and the amount it pays (its consumption).
 */
public class CartPaymentItem {

    public static class Consumption {
        private BigDecimal amount;

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }

    private String id;
    private PaymentMethod paymentMethod;
    private Consumption consumption;

    public String getId() {
        return id;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public Consumption getConsumption() {
        return consumption;
    }

    /**
     * Setting null makes Cart leave this payment out of its gift card total.
     */
    public void setConsumption(Consumption consumption) {
        this.consumption = consumption;
    }
}
