/*
 * Checkout request body holding only the location id, fixed at construction.
 */
package com.galrelor.android.api.sales.model.pos;

public class ConsumerCheckoutRequest {
    private int locationId;

    public ConsumerCheckoutRequest(int locationId) {
        this.locationId = locationId;
    }
}
