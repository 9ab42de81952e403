package com.galrelor.android.api.sales.model.payments;

import java.util.ArrayList;
import java.util.List;

/**
 * How the site takes payments: the card types it accepts, whether its prices include tax, and
 * the client's payment methods.
 */
public class PaymentConfiguration {
    private String[] acceptedCardTypes;
    private boolean taxInclusivePricing;
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

    public String[] getAcceptedCardTypes() {
        return acceptedCardTypes;
    }

    public boolean isTaxInclusivePricing() {
        return taxInclusivePricing;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * Gives each stored card the id of the client's billing info item it is stored as.
     */
    public void assignBillingInfoItemIds(BillingInfoItem[] billingInfoItems) {
        for (PaymentMethod method : paymentMethods) {
            for (BillingInfoItem item : billingInfoItems) {
                if (method.getExternalId() != null && method.getExternalId().equals(item.getExternalId())) {
                    method.setBillingInfoItemId(item.getId());
                }
            }
        }
    }
}
