/*
 * Checks GsonHelper's reading of domain types: enum keys matched in any case, with null for
 * unknown names; each date form the servers send; and a JSON object mapping product ids to int
 * arrays.
 */
package com.galrelor.domain.deserializer;

import com.galrelor.android.api.sales.model.pos.cart.CartState;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.domain.ProductIdToApptTypeIdsResponse;
import com.galrelor.domain.dataModels.SubscriptionLevel;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DomainDeserializersTest {

    @Test
    public void cartStateAndSubscriptionLevelKeysAreReadInAnyCase() {
        GsonHelper.newBuilder().registerTypeAdapter(CartState.class, new CartStateDeserializer()).build();

        // The lower-case "finalized" maps to Finalized and an exact-case name also works, while an
        // unknown name yields null rather than an exception.
        assertEquals(CartState.Finalized, GsonHelper.fromJson("\"finalized\"", CartState.class));
        assertEquals(CartState.OrderProcessingFailed, GsonHelper.fromJson("\"OrderProcessingFailed\"", CartState.class));
        assertNull(GsonHelper.fromJson("\"Unknown\"", CartState.class));

        assertEquals(SubscriptionLevel.ULTIMATE, GsonHelper.fromJson("\"ultimate\"", SubscriptionLevel.class));
        assertNull(GsonHelper.fromJson("\"Gold\"", SubscriptionLevel.class));
    }

    @Test
    public void datesAreReadInEachFormatTheServersSend() {
        // clear() zeroes the time fields, so day is local midnight and atTen differs from it only
        // by the hour.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 10);
        Calendar atTen = (Calendar) day.clone();
        atTen.set(Calendar.HOUR_OF_DAY, 10);

        // Forms without a zone are read in the local zone, matching the local Calendar; forms
        // ending in Z are UTC and give a fixed epoch value wherever the test runs, with the .500
        // fraction adding 500 ms.
        assertEquals(atTen.getTime(), GsonHelper.fromJson("\"2026-12-10T10:00:00\"", Date.class));
        assertEquals(day.getTime(), GsonHelper.fromJson("\"2026-12-10\"", Date.class));
        assertEquals(1796896800000L, GsonHelper.fromJson("\"2026-12-10T10:00:00Z\"", Date.class).getTime());
        assertEquals(1796896800500L, GsonHelper.fromJson("\"2026-12-10T10:00:00.500Z\"", Date.class).getTime());
        // An empty string reads as a null Date.
        assertNull(GsonHelper.fromJson("\"\"", Date.class));
        // and in the form the app writes a date itself (an alarm's visit)
        assertEquals(atTen.getTime(), GsonHelper.fromJson(GsonHelper.toJson(atTen.getTime()), Date.class));
    }

    @Test
    public void productIdsMapToTheirAppointmentTypeIds() {
        // The product ids stay string keys, and an empty array comes back as an empty int array
        // rather than null.
        ProductIdToApptTypeIdsResponse response = GsonHelper.fromJson("{\"101\":[5,7],\"102\":[]}",
                ProductIdToApptTypeIdsResponse.class);

        assertEquals(2, response.productIdToApptTypeIds.size());
        assertArrayEquals(new int[]{5, 7}, response.productIdToApptTypeIds.get("101"));
        assertArrayEquals(new int[0], response.productIdToApptTypeIds.get("102"));
    }
}
