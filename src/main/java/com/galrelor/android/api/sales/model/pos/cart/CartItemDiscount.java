package com.galrelor.android.api.sales.model.pos.cart;

import java.math.BigDecimal;

/**
 * The part of a cart discount that lowers one cart item.
 */
public class CartItemDiscount {
    private String cartDiscountItemId;
    private BigDecimal amount;

    public String getCartDiscountItemId() {
        return cartDiscountItemId;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
