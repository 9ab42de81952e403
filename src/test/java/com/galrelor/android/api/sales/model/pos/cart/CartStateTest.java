/*
 * Checks how a cart's state string from JSON maps to CartState: case is ignored, and an unknown
 * name gives null.
 */
package com.galrelor.android.api.sales.model.pos.cart;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.auth.SalesAuthConfig;
import com.galrelor.android.util.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartStateTest {

    /**
     * Wraps the name in a minimal cart JSON, so parsing goes through Cart just as it does for a
     * server reply.
     */
    private static CartState state(String state) {
        return GsonHelper.fromJson("{\"state\":\"" + state + "\"}", Cart.class).getState();
    }

    // The checkout polls the cart: Finalized, Creating and Created are success, OrderProcessingFailed, Abandoned
    // and Active failure, Locked and OrderCreated still running (CartCheckoutPresenter.pollCartState).
    @Test
    public void checkedOutCartReadsItsEndState() {
        // SalesApi is configured before any parse, with a request queue that has no cache and a
        // null network; this test sends no request.
        SalesApi.configure((Application) RuntimeEnvironment.getApplication(),
                new RequestQueue(new NoCache(), null), new SalesAuthConfig() {
            @Override
            public String getClientId() {
                return "androidengage";
            }

            @Override
            public String getClientSecret() {
                return "";
            }

            @Override
            public String getScope() {
                return "engage_user";
            }
        });

        // Finalized, created and ORDERPROCESSINGFAILED all parse to their constants, so mixed,
        // lower and upper case all match.
        assertEquals(CartState.Finalized, state("Finalized"));
        assertEquals(CartState.Created, state("created"));
        assertEquals(CartState.OrderProcessingFailed, state("ORDERPROCESSINGFAILED"));
        // A name with no matching constant gives null rather than an exception, so code reading
        // the state can get null.
        assertNull(state("Unknown"));
    }
}
