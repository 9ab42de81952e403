/*
 * Helps checkout handle payment methods and cart payments: it ranks and filters methods, decides
 * whether a site takes a card, picks card icons, sums split amounts and makes the server calls.
 * getPaymentConfiguration chains two SalesApi requests so that the configuration arrives with the
 * client's methods already set. applyPayments compares the cart's current payments with a map from
 * method to amount. It then starts the removal, update and add calls without waiting for each
 * other, and counts them down to a single callback.
 */
package com.galrelor.connect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.util.TaskCallback;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.weldaza.classesatqueenslandballet.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PaymentUtils {

    // the icon of each card type of CardUtils: unknown, Visa, American Express, MasterCard, Discover, Exchange
    private static final FontAwesomeIcons[] CARD_ICONS = {FontAwesomeIcons.fa_credit_card, FontAwesomeIcons.fa_cc_visa,
            FontAwesomeIcons.fa_cc_amex, FontAwesomeIcons.fa_cc_mastercard, FontAwesomeIcons.fa_cc_discover,
            FontAwesomeIcons.fa_credit_card};

    /**
     * The first check that matches sets the rank, so a method that is both account and gift card
     * ranks as account; a method of no known kind ranks 3 and sorts last.
     */
    public enum PaymentMethodComparator implements Comparator<PaymentMethod> {
        /**
         * The order methods pay a total in: account credit, then gift cards, then cards.
         */
        PRIORITY;

        @Override
        public int compare(PaymentMethod lhs, PaymentMethod rhs) {
            // Ranks run from 0 to 3, so the difference cannot overflow; for example, account (0)
            // against a card (2) gives -2, and the account sorts first.
            return priority(lhs) - priority(rhs);
        }

        private static int priority(PaymentMethod method) {
            if (method.isAccount()) {
                return 0;
            } else if (method.isGiftCard()) {
                return 1;
            } else if (method.isCreditCard()) {
                return 2;
            }
            return 3;
        }
    }

    public static NumberFormat getCurrencyFormat() {
        return NumberFormat.getCurrencyInstance();
    }

    /**
     * Matches case-insensitively and keeps the collection's iteration order; a null type matches
     * nothing and gives an empty list, while a method whose own type is null throws.
     */
    public static List<PaymentMethod> filterByType(Collection<PaymentMethod> methods, String type) {
        List<PaymentMethod> result = new ArrayList<>();
        for (PaymentMethod method : methods) {
            if (method.getType().equalsIgnoreCase(type)) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * Returns the first method with that billing info item id, or null when none has it; a null
     * list throws.
     */
    public static PaymentMethod findPaymentMethodById(ArrayList<PaymentMethod> methods, long billingInfoItemId) {
        for (PaymentMethod method : methods) {
            if (method.getBillingInfoItemId() == billingInfoItemId) {
                return method;
            }
        }
        return null;
    }

    /**
     * @return 0 if the site takes the method, 3 if it doesn't take its card type
     */
    public static int getAcceptanceStatus(PaymentConfiguration configuration, PaymentMethod method) {
        // Only credit cards can be refused: any other method gives 0, and so does every card when
        // the site sends no accepted-type list. Otherwise the card's type must equal one of the
        // listed types, and a card whose type is not in the list gets 3.
        if (!method.isCreditCard() || configuration.getAcceptedCardTypes() == null
                || Arrays.asList(configuration.getAcceptedCardTypes()).contains(method.getCardType())) {
            return 0;
        }
        return 3;
    }

    /**
     * @return a comparator that puts the methods the site takes first
     */
    public static Comparator<PaymentMethod> getPaymentMethodComparator(final PaymentConfiguration configuration) {
        return new Comparator<PaymentMethod>() {
            @Override
            public int compare(PaymentMethod lhs, PaymentMethod rhs) {
                // Statuses are only 0 or 3, so the result is -3, 0 or 3: accepted methods come
                // before refused ones, and methods with the same status compare equal.
                return getAcceptanceStatus(configuration, lhs) - getAcceptanceStatus(configuration, rhs);
            }
        };
    }

    /**
     * @return the card type of CardUtils of the method, which picks its icon
     */
    public static int getCardIconResId(PaymentMethod method) {
        return CardUtils.brandToCardType(method.getCardType());
    }

    public static Drawable getCardDrawable(int cardType, Context context) {
        return getCardIcon(cardType, context, false, false);
    }

    /**
     * cardType indexes CARD_ICONS, so it must be 0 to 5; any other value throws
     * ArrayIndexOutOfBoundsException. A disabled icon is gray instead of the primary action color,
     * and a large one is 48 dp instead of 24.
     */
    public static Drawable getCardIcon(int cardType, Context context, boolean disabled, boolean large) {
        return new IconDrawable(context, CARD_ICONS[cardType])
                .colorRes(disabled ? android.R.color.darker_gray : R.color.primaryAction)
                .sizeDp(large ? 48 : 24);
    }

    /**
     * Only the first package counts; a null or empty package array gives null.
     */
    public static CartPackage getCartPackage(Cart cart) {
        return cart.getPackages() != null && cart.getPackages().length > 0 ? cart.getPackages()[0] : null;
    }

    /**
     * Sums the amounts of the methods of a type, or of all other types if exclude, or of all if type is null.
     */
    public static BigDecimal sumAmounts(Map<PaymentMethod, BigDecimal> amounts, String type, boolean exclude) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<PaymentMethod, BigDecimal> entry : amounts.entrySet()) {
            // When type is set, the match result is compared with exclude: exclude false keeps the
            // matching types and exclude true keeps the rest, while a null type ignores exclude.
            // Null amounts are skipped. For example, entries of type T at 10 and type U at 5 sum
            // to 10 for (T, false) and to 5 for (T, true).
            if (entry.getValue() != null && (type == null || entry.getKey().getType().equalsIgnoreCase(type) != exclude)) {
                sum = sum.add(entry.getValue());
            }
        }
        return sum;
    }

    /**
     * Loads the site's payment configuration with the client's payment methods in it.
     */
    public static void getPaymentConfiguration(final Integer siteId, final Response.Listener<PaymentConfiguration> listener,
                                               final Response.ErrorListener errorListener) {
        // The methods request starts only after the configuration has arrived; if either request
        // fails, the failure goes to errorListener and listener is not called.
        SalesApi.getPaymentConfiguration(siteId, new Response.Listener<PaymentConfiguration>() {
            @Override
            public void onResponse(final PaymentConfiguration configuration) {
                SalesApi.getPaymentMethods(siteId, new Response.Listener<PaymentMethod[]>() {
                    @Override
                    public void onResponse(PaymentMethod[] methods) {
                        configuration.setPaymentMethods(new ArrayList<>(Arrays.asList(methods)));
                        listener.onResponse(configuration);
                    }
                }, errorListener);
            }
        }, errorListener);
    }

    /**
     * Makes the cart's payments the given ones: removes the cart payments of other methods, adds the
     * new methods, and sets the amount each pays. The callback gets whether every call succeeded.
     */
    public static void applyPayments(Cart cart, Map<PaymentMethod, BigDecimal> payments, final int siteId,
                                     final TaskCallback<Boolean> callback) {
        // Each method ends up in exactly one of the three lists: a method already in the cart is
        // updated, a cart payment whose method is no longer wanted is removed, and a new method is
        // added.
        final List<CartPaymentItem> toUpdate = new ArrayList<>();
        final List<CartPaymentItem> toRemove = new ArrayList<>();
        final List<PaymentMethod> toAdd = new ArrayList<>(payments.keySet());
        if (cart.getPayments() != null) {
            for (CartPaymentItem cartPayment : cart.getPayments()) {
                // remove both tests for the method and consumes it (by equals), so a second cart
                // payment of the same method finds it gone and goes to toRemove. For example, cart
                // payments A and B with new methods A and C give: update A, remove B, add C.
                if (toAdd.remove(cartPayment.getPaymentMethod())) {
                    toUpdate.add(cartPayment);
                } else {
                    toRemove.add(cartPayment);
                }
            }
        }

        // One-element arrays let the anonymous classes below change the count and the flag; each
        // listed item accounts for exactly one finished call.
        final int[] pending = {toUpdate.size() + toRemove.size() + toAdd.size()};
        final boolean[] success = {true};
        final Runnable onCallDone = new Runnable() {
            @Override
            public void run() {
                // The callback fires once, when the last call ends, whether or not the calls
                // succeeded.
                if (--pending[0] == 0) {
                    callback.onTaskComplete(success[0]);
                }
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure still counts its call down, so the callback fires with false rather
                // than never firing.
                success[0] = false;
                onCallDone.run();
            }
        };
        // With nothing to change, no call would ever count down, so success is reported at once.
        if (pending[0] == 0) {
            callback.onTaskComplete(true);
            return;
        }
        for (CartPaymentItem cartPayment : toRemove) {
            // Each dropped cart payment gets one call, made with its id; a response counts down
            // through the generic listener.
            SalesApi.submitHttpResponse(siteId, cartPayment.getId(), listener(onCallDone), errorListener);
        }
        for (CartPaymentItem cartPayment : toUpdate) {
            updateAmount(siteId, cartPayment, payments.get(cartPayment.getPaymentMethod()), onCallDone, errorListener);
        }
        for (final PaymentMethod method : toAdd) {
            final BigDecimal amount = payments.get(method);
            // An added method takes two calls but holds one pending slot: the add's error, or the
            // amount update that follows a successful add, counts it down.
            SalesApi.addPaymentToCart(siteId, method, new Response.Listener<CartPaymentItem>() {
                @Override
                public void onResponse(CartPaymentItem cartPayment) {
                    updateAmount(siteId, cartPayment, amount, onCallDone, errorListener);
                }
            }, errorListener);
        }
    }

    private static void updateAmount(int siteId, CartPaymentItem cartPayment, BigDecimal amount,
                                     Runnable onCallDone, Response.ErrorListener errorListener) {
        // A fresh Consumption replaces the item's previous one, so the update carries only the
        // amount set here.
        CartPaymentItem.Consumption consumption = new CartPaymentItem.Consumption();
        consumption.setAmount(amount);
        cartPayment.setConsumption(consumption);
        SalesApi.updateCartPayment(siteId, cartPayment, PaymentUtils.<CartPaymentItem>listener(onCallDone), errorListener);
    }

    /**
     * Generic, so one helper serves responses of any type; the response body is ignored.
     */
    private static <T> Response.Listener<T> listener(final Runnable onCallDone) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onCallDone.run();
            }
        };
    }
}
