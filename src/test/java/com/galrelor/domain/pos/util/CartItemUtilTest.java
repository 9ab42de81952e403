/*
 * Checks how CartItemUtil prices a catalog item from the metadata of its Pricing template, and how
 * a gift card credit changes the prices shown.
 */
package com.galrelor.domain.pos.util;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.util.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartItemUtilTest {

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "20" matches a parsed 20.00.
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void itemTotalsTakeTheDiscountOrTheGiftCardCredit() {
        // Retail is written with a decimal comma, 25,50, and still reads as 25.50; the name is
        // trimmed and its &amp; entity decoded.
        CatalogItem item = GsonHelper.fromJson("{\"name\":\" Drop-in &amp; Stretch \",\"templates\":[{\"name\":\"Pricing\","
                + "\"metadata\":[{\"key\":\"Online\",\"value\":\"20.00\"},{\"key\":\"Retail\",\"value\":\"25,50\"},"
                + "{\"key\":\"Discount\",\"value\":\"15.00\"}]}]}", CatalogItem.class);
        assertAmount("25.50", CartItemUtil.getItemRetailPrice(item));

        // With no credit, the Online value 20 is the original price and the Discount value 15 is
        // the discounted price.
        CartItemUtil.CartItemInfo noGiftCard = CartItemUtil.getCartItemInfo(item, BigDecimal.ZERO);
        assertEquals("Drop-in & Stretch", noGiftCard.name);
        assertAmount("20", noGiftCard.originalPrice);
        assertAmount("15", noGiftCard.discountPrice);
        assertTrue(noGiftCard.isDiscounted);
        assertFalse(noGiftCard.isDiscountedFromGc);

        // A credit of 5 comes off both prices: 20 - 5 = 15 and 15 - 5 = 10, flagged as a gift card
        // discount.
        CartItemUtil.CartItemInfo giftCard = CartItemUtil.getCartItemInfo(item, new BigDecimal("5"));
        assertAmount("15", giftCard.originalPrice);
        assertAmount("10", giftCard.discountPrice);
        assertTrue(giftCard.isDiscountedFromGc);

        // A credit of 30 is more than the discounted 15, and the price stops at 0 instead of going
        // negative.
        CartItemUtil.CartItemInfo largeGiftCard = CartItemUtil.getCartItemInfo(item, new BigDecimal("30"));
        assertAmount("0", largeGiftCard.discountPrice);
    }
}
