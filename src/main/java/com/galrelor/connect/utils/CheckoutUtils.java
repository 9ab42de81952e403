package com.galrelor.connect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.util.TaskCallback;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.PosConsumptionMap;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The checkout screen's reading of a cart and of the payments chosen for it.
 */
public class CheckoutUtils {

    public static NumberFormat getCurrencyFormat() {
        return PaymentUtils.getCurrencyFormat();
    }

    public static CartPackage getCartPackage(Cart cart) {
        return PaymentUtils.getCartPackage(cart);
    }

    /**
     * @return whether the cart holds a contract whose billing cycles cost something, so it needs a payment method
     */
    public static boolean requiresContractPaymentMethod(Cart cart) {
        CartPackage cartPackage = getCartPackage(cart);
        return cartPackage != null && cartPackage.getCatalogPackage().isContract()
                && cartPackage.getPricing().getAutopayPrice().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * @return whether the cart's payments leave some of its total unpaid
     */
    public static boolean requiresPayment(Cart cart) {
        return getAppliedAmount(cart, null, false).compareTo(cart.getTotals().getTotal()) < 0;
    }

    /**
     * Sums what the cart's payments of a type pay, or those of all other types if exclude, or all if type is null.
     */
    public static BigDecimal getAppliedAmount(Cart cart, String type, boolean exclude) {
        BigDecimal sum = BigDecimal.ZERO;
        if (cart.getPayments() != null) {
            for (CartPaymentItem payment : cart.getPayments()) {
                if (payment.getConsumption() != null && (type == null
                        || payment.getPaymentMethod().getType().equalsIgnoreCase(type) != exclude)) {
                    sum = sum.add(payment.getConsumption().getAmount());
                }
            }
        }
        return sum;
    }

    /**
     * @return 0 when the cart can be checked out, 1 when more than one card pays it, 4 when some of its
     * total is unpaid, 6 when its contract has no payment method
     */
    public static int getCartState(Cart cart) {
        if (requiresContractPaymentMethod(cart) && getCartPackage(cart).getContractPaymentMethod() == null) {
            return 6;
        } else if (CardUtils.filterPaymentsByType(cart, "CreditCard").size() > 1) {
            return 1;
        } else if (requiresPayment(cart)) {
            return 4;
        }
        return 0;
    }

    public static String getPaymentErrorMessage(Context context, PosConsumptionMap consumptionMap, @PluralsRes int messageRes) {
        int cards = consumptionMap.getCreditCards().size();
        return context.getResources().getQuantityString(messageRes, cards, cards);
    }

    /**
     * @return the discount of the promotion code applied to the cart, or null
     */
    public static CartDiscountItem getPromoCodeDiscount(Cart cart) {
        if (cart.getDiscounts() != null) {
            for (CartDiscountItem discount : cart.getDiscounts()) {
                if (discount.getCatalogDiscountItem() != null && discount.getCatalogDiscountItem().getProperties() != null
                        && discount.getCatalogDiscountItem().getProperties().containsKey("PromoCode")) {
                    return discount;
                }
            }
        }
        return null;
    }

    @StringRes
    public static int getDiscountErrorMessageRes(Exception error) {
        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null
                && ((VolleyError) error).networkResponse.statusCode / 100 == 4) {
            return R.string.error_invalid_promo_code;
        }
        return 0;
    }

    /**
     * @return the message that tells what today's total of a contract cart pays
     */
    @StringRes
    public static int getTodaysTotalMessageRes(Cart cart) {
        List<String> packageItemIds = Arrays.asList(getCartPackage(cart).getCartItems());
        for (CartItem cartItem : cart.getItems()) {
            if (packageItemIds.contains(cartItem.getId()) && !cartItem.getItem().isAutoPayItem()) {
                return R.string.todays_total_one_time_items_message;
            }
        }
        return R.string.todays_total_first_payment_message;
    }

    public static List<PaymentMethod> getPaymentMethodsOfType(Collection<PaymentMethod> methods, String type) {
        return PaymentUtils.filterByType(methods, type);
    }

    public static List<PaymentMethod> getGiftCards(Collection<PaymentMethod> methods) {
        return PaymentUtils.filterByType(methods, "GiftCard");
    }

    /**
     * @return the account credit among the methods, or null
     */
    public static PaymentMethod getAccountCredit(Collection<PaymentMethod> methods) {
        List<PaymentMethod> accounts = PaymentUtils.filterByType(methods, "Account");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public static BigDecimal getTotalBalance(Collection<PaymentMethod> methods, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (PaymentMethod method : PaymentUtils.filterByType(methods, type)) {
            if (method.getBalance() != null) {
                sum = sum.add(method.getBalance());
            }
        }
        return sum;
    }

    /**
     * Lets the gift cards pay the cart, or takes them off if they all pay it already.
     */
    public static void applyGiftCards(Collection<PaymentMethod> methods, PosConsumptionMap consumptionMap) {
        toggleMethods(getGiftCards(methods), "GiftCard", consumptionMap);
    }

    /**
     * Lets the account credit pay the cart, or takes it off if it pays it already.
     */
    public static void applyAccountCredit(Collection<PaymentMethod> methods, PosConsumptionMap consumptionMap) {
        toggleMethods(PaymentUtils.filterByType(methods, "Account"), "Account", consumptionMap);
    }

    private static void toggleMethods(List<PaymentMethod> methods, String type, PosConsumptionMap consumptionMap) {
        if (consumptionMap.getPaymentMethods().containsAll(methods)) {
            consumptionMap.removeMethodsOfType(type);
        } else {
            consumptionMap.addMethods(methods);
        }
    }

    /**
     * Applies the payments to the cart before checkout; see PaymentUtils.applyPayments.
     */
    public static void submitCheckout(Cart cart, Map<PaymentMethod, BigDecimal> payments, int siteId, TaskCallback<Boolean> callback) {
        PaymentUtils.applyPayments(cart, payments, siteId, callback);
    }

    /**
     * @return the method with the unique identifier if the site takes it and it hasn't expired, else null
     */
    public static PaymentMethod findPaymentMethod(PaymentConfiguration configuration, List<PaymentMethod> methods, String uniqueIdentifier) {
        if (uniqueIdentifier != null && methods != null) {
            for (PaymentMethod method : methods) {
                if (uniqueIdentifier.equals(method.getUniqueIdentifier()) && !method.isExpired()
                        && PaymentUtils.getAcceptanceStatus(configuration, method) == 0) {
                    return method;
                }
            }
        }
        return null;
    }

    public static int getCardType(PaymentMethod method) {
        return CardUtils.brandToCardType(method.getCardType());
    }

    public static Drawable getCardIcon(int cardType, Context context) {
        return PaymentUtils.getCardDrawable(cardType, context);
    }

    /**
     * @return whether the gift card was sold by the studio itself rather than in consumer mode, so the app can't take it
     */
    public static boolean isNonConsumerGiftCard(PaymentMethod method) {
        return method.isGiftCard() && "Subscriber".equals(method.getValueFromSecurePaymentTemplate("SourceType"));
    }
}
