package com.galrelor.android.api.sales.model.pos.packages;

/**
 * The server's handle on a catalog feed it builds, valid for expiresIn seconds.
 */
public class CatalogFeedReference {
    private String catalogFeedId;
    private int expiresIn;

    public String getCatalogFeedId() {
        return catalogFeedId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
