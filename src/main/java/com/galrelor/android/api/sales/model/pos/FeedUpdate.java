/*
 * Wraps one CatalogItem, purchaseItem, which this class reads but never sets.
 */
package com.galrelor.android.api.sales.model.pos;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;

public class FeedUpdate {
    private CatalogItem purchaseItem;

    public CatalogItem getPurchaseItem() {
        return purchaseItem;
    }
}
