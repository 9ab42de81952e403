package com.galrelor.android.api.sales.model.pos.catalog;

import java.util.Calendar;

/**
 * One page of a catalog feed. While the server still builds the feed the page is pending.
 */
public class CatalogFeedResponse {
    private CatalogItemOrPackageContainer[] items;
    private int count;
    private int skip;
    private boolean requestPending;
    private String catalogFeedId;
    private Calendar expirationDate;

    public CatalogItemOrPackageContainer[] getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public int getSkip() {
        return skip;
    }

    public boolean requestPending() {
        return requestPending;
    }

    public String getCatalogFeedId() {
        return catalogFeedId;
    }

    public void setCatalogFeedId(String catalogFeedId) {
        this.catalogFeedId = catalogFeedId;
    }

    public Calendar getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets when the feed expires: its lifetime from now, less a margin.
     *
     * @param expiresIn     seconds the feed lives
     * @param marginSeconds seconds before that the feed is taken as expired
     */
    public void setExpirationTime(int expiresIn, int marginSeconds) {
        expirationDate = Calendar.getInstance();
        expirationDate.add(Calendar.SECOND, expiresIn - marginSeconds);
    }
}
