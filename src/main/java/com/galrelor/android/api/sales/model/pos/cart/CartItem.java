/*
 * Cart line pairing its id with the catalog item bought and its pricing, whose discounts array
 * lists the discounts applied to this line.
 */
package com.galrelor.android.api.sales.model.pos.cart;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;

public class CartItem {

    public static class Pricing {
        private CartItemDiscount[] discounts;

        public CartItemDiscount[] getDiscounts() {
            return discounts;
        }
    }

    private String id;
    private CatalogItem item;
    private Pricing pricing;

    public String getId() {
        return id;
    }

    public CatalogItem getItem() {
        return item;
    }

    /**
     * Item is the only mutable field: it can be replaced after reading, while id and pricing stay
     * as received.
     */
    public void setItem(CatalogItem item) {
        this.item = item;
    }

    public Pricing getPricing() {
        return pricing;
    }
}
