/*
 * Contract terms as received. Every numeric and boolean field is boxed, so a term the server
 * leaves out reads as null rather than 0 or false. Only getStartDate computes anything, handing
 * this template and the current time to ItemTemplates.contractStartDate.
 */
package com.galrelor.android.api.sales.model.pos.catalog;

import com.galrelor.android.api.sales.helpers.ItemTemplates;

import java.util.Date;

/**
 * The terms of a contract package: when it starts, how it bills and renews.
 */
public class ContractItemMetadataTemplate {
    private String startType;
    private Date fixedStartDate;
    private Integer billingFrequency;
    private String billingFrequencyType;
    private Integer totalNumberOfBillingCycles;
    private Integer durationDays;
    private Boolean autoRenewing;
    private String introOfferType;

    public String getStartType() {
        return startType;
    }

    public Date getFixedStartDate() {
        return fixedStartDate;
    }

    /**
     * @return the day the contract starts when bought now
     */
    public Date getStartDate() {
        // A new Date is taken on every call, so the result is never cached and follows the clock.
        return ItemTemplates.contractStartDate(this, new Date());
    }

    public Integer getBillingFrequency() {
        return billingFrequency;
    }

    public String getBillingFrequencyType() {
        return billingFrequencyType;
    }

    public Integer getTotalNumberOfBillingCycles() {
        return totalNumberOfBillingCycles;
    }

    public Integer getDurationDays() {
        return durationDays;
    }

    /**
     * A Boolean, not a boolean: unboxing a null in a condition or with ! throws
     * NullPointerException.
     */
    public Boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getIntroOfferType() {
        return introOfferType;
    }
}
