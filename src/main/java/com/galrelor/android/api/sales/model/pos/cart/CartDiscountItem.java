package com.galrelor.android.api.sales.model.pos.cart;

import java.util.Map;

/**
 * A discount applied to the cart; a promotion's catalog discount carries its "PromoCode".
 */
public class CartDiscountItem {

    public static class CatalogDiscountItem {
        private Map<String, Object> properties;

        public Map<String, Object> getProperties() {
            return properties;
        }
    }

    private String id;
    private CatalogDiscountItem catalogDiscountItem;

    public String getId() {
        return id;
    }

    public CatalogDiscountItem getCatalogDiscountItem() {
        return catalogDiscountItem;
    }
}
