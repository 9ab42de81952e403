/*
 * Checks that a catalog item's prices come from its template named pricing. Its sale price is the
 * discount price when one is set, and the online price otherwise.
 */
package com.galrelor.android.api.sales.helpers;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.util.GsonHelper;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ItemTemplatesTest {

    /**
     * Every item also has a Series template whose Online value is 1.00, so a price read from the
     * wrong template would fail the assertions.
     */
    private static CatalogItem item(String pricing) {
        return GsonHelper.fromJson("{\"name\":\"10 Class Pass\",\"templates\":[{\"name\":\"Series\",\"metadata\":"
                + "[{\"key\":\"Online\",\"value\":\"1.00\"}]},{\"name\":\"pricing\",\"metadata\":[" + pricing + "]}]}", CatalogItem.class);
    }

    @Test
    public void pricingReadsOnlineAndDiscountAndSellsAtTheDiscount() {
        CatalogItem discounted = item("{\"key\":\"Online\",\"value\":\"20.00\"},{\"key\":\"Retail\",\"value\":\"25.00\"},"
                + "{\"key\":\"discount\",\"value\":\"15.00\"}");
        assertEquals(new BigDecimal("20.00"), ItemTemplates.getOnlinePrice(discounted));
        assertEquals(new BigDecimal("15.00"), ItemTemplates.getDiscountPrice(discounted));
        assertEquals(new BigDecimal("15.00"), discounted.getSalePrice());

        // Key order in the metadata does not matter. With no discount key, getDiscountPrice is
        // null and the sale price is the online 20.00.
        CatalogItem full = item("{\"key\":\"Retail\",\"value\":\"25.00\"},{\"key\":\"Online\",\"value\":\"20.00\"}");
        assertNull(ItemTemplates.getDiscountPrice(full));
        assertEquals(new BigDecimal("20.00"), full.getSalePrice());
    }
}
