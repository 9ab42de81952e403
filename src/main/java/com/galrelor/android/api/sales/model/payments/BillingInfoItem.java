package com.galrelor.android.api.sales.model.payments;

/**
 * A card stored on the client's account; externalId is the stored card payment method's externalId.
 */
public class BillingInfoItem {
    private long id;
    private String externalId;

    public long getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }
}
