/*
 * Checks how PosConsumptionMap splits a total over a client's payment methods: account credit
 * first, then the gift card, then the card for what is left, each capped by its balance.
 */
package com.galrelor.connect.utils;

import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.util.GsonHelper;
import com.weldaza.fma.util.PosConsumptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaymentUtilsTest {

    /**
     * The card has no balance, the gift card 50 and the account 30; these balances cap what each
     * method is given.
     */
    private final PaymentMethod card = method("{\"id\":\"1\",\"type\":\"CreditCard\",\"cardType\":\"Visa\"}");
    private final PaymentMethod giftCard = method("{\"id\":\"2\",\"type\":\"GiftCard\",\"balance\":50}");
    private final PaymentMethod account = method("{\"id\":\"3\",\"type\":\"Account\",\"balance\":30}");

    private static PaymentMethod method(String json) {
        return GsonHelper.fromJson(json, PaymentMethod.class);
    }

    /**
     * Methods are added in the order card, gift card, account, so the allocation order tested
     * below does not come from list order.
     */
    private PosConsumptionMap allocate(String total) {
        PosConsumptionMap map = new PosConsumptionMap(new BigDecimal(total));
        map.addMethods(Arrays.asList(card, giftCard, account));
        return map;
    }

    @Test
    public void accountCreditPaysFirstThenGiftCardThenCard() {
        PosConsumptionMap large = allocate("100");
        // For 100: account 30, gift card 50, and the card the remaining 20. compareTo ignores
        // scale, which equals would not.
        assertEquals(0, new BigDecimal("30").compareTo(large.getAmount(account)));
        assertEquals(0, new BigDecimal("50").compareTo(large.getAmount(giftCard)));
        assertEquals(0, new BigDecimal("20").compareTo(large.getAmount(card)));
        assertTrue(large.isPaid());

        PosConsumptionMap small = allocate("60");
        assertEquals(0, new BigDecimal("30").compareTo(small.getAmount(account)));
        assertEquals(0, new BigDecimal("30").compareTo(small.getAmount(giftCard)));
        assertEquals(0, BigDecimal.ZERO.compareTo(small.getAmount(card)));
        // For 60 the account and gift card cover it with 30 each. The card's amount is zero, and
        // the card is left out of the payments map.
        assertFalse(small.getPayments().containsKey(card));

        // a gift card the client picks pays before the account credit
        small.rebalance(giftCard);
        // After rebalance the gift card takes its full 50, and the account only the remaining 10.
        assertEquals(0, new BigDecimal("50").compareTo(small.getAmount(giftCard)));
        assertEquals(0, new BigDecimal("10").compareTo(small.getAmount(account)));
    }
}
