/*
 * Cart snapshot from the server: arrays of items, packages, discounts and payments, plus totals
 * and location, all read-only here. Two values are derived. getCartTotal guards against a missing
 * totals block, and getTotalAppliedGiftCardBalance adds up the consumption amounts of payments
 * whose method is a gift card.
 */
package com.galrelor.android.api.sales.model.pos.cart;

import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;

import java.math.BigDecimal;

/**
 * The signed-in client's cart at the site: its items, packages, discounts, the payments applied
 * to it and its totals.
 */
public class Cart {

    public static class Totals {
        private BigDecimal sub;
        private BigDecimal discount;
        private BigDecimal tax;
        private BigDecimal total;

        public BigDecimal getSub() {
            return sub;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public BigDecimal getTax() {
            return tax;
        }

        public BigDecimal getTotal() {
            return total;
        }
    }

    public static class Location {
        /**
         * Integer rather than int, so a location without a subscriber id reads as null instead of
         * 0.
         */
        private Integer subscriberId;

        public Integer getSubscriberId() {
            return subscriberId;
        }
    }

    private CartState state;
    private CartItem[] items;
    private CartPackage[] packages;
    private CartDiscountItem[] discounts;
    private CartPaymentItem[] payments;
    private Totals totals;
    private Location location;

    public CartState getState() {
        return state;
    }

    public CartItem[] getItems() {
        return items;
    }

    public CartPackage[] getPackages() {
        return packages;
    }

    public CartDiscountItem[] getDiscounts() {
        return discounts;
    }

    public CartPaymentItem[] getPayments() {
        return payments;
    }

    public Totals getTotals() {
        return totals;
    }

    public Location getLocation() {
        return location;
    }

    public BigDecimal getCartTotal() {
        // Gives null rather than zero when the totals block is missing, so callers must check
        // before doing arithmetic.
        return totals == null ? null : totals.getTotal();
    }

    /**
     * @return what the gift card payments of the cart take from it
     */
    public BigDecimal getTotalAppliedGiftCardBalance() {
        // Starting from ZERO means a cart with no payments, or no gift card payments, gives 0 and
        // never null.
        BigDecimal sum = BigDecimal.ZERO;
        if (payments != null) {
            for (CartPaymentItem payment : payments) {
                // Every payment must have a payment method, since it is dereferenced here. For
                // example, gift card 20.00, credit card 30.00 and a gift card with no consumption
                // add up to 20.00.
                if (payment.getPaymentMethod().isGiftCard() && payment.getConsumption() != null) {
                    // BigDecimal.add keeps the larger scale, so ZERO plus 20.00 gives 20.00.
                    sum = sum.add(payment.getConsumption().getAmount());
                }
            }
        }
        return sum;
    }
}
