/*
 * Records one search-history entry: when it happened, the term entered, its type, and the user and
 * business ids it belongs to. The full constructor sets every field at once. Only the user and
 * business ids can be changed later through setters.
 */
package com.galrelor.domain;

import java.util.Date;

public class SearchItem {

    /**
     * Intended values for type, though neither the constructor nor any setter checks type against
     * them.
     */
    public static final transient String SEARCH_TYPE = "search";
    public static final transient String BUSINESS_TYPE = "business";

    private Date timeStampDate;
    private String term;
    private String type;
    private int user;
    private int businessId;

    /**
     * Leaves the timestamp, term and type null and both ids at zero.
     */
    public SearchItem(){}

    public SearchItem(Date timeStampDate, String term, String type, int user, int businessId) {
        this.timeStampDate = timeStampDate;
        this.term = term;
        this.type = type;
        this.user = user;
        this.businessId = businessId;
    }

    /**
     * Returns the stored Date reference itself, so changes made through it also change this item.
     */
    public Date getTimestamp() {
        return timeStampDate;
    }

    public String getTerm() {
        return term;
    }

    public String getType() {
        return type;
    }

    /**
     * Shows the item as its bare term, or "null" in string concatenation when no term was set.
     */
    @Override
    public String toString() {
        return term;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }
}
