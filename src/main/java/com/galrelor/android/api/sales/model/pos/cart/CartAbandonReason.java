package com.galrelor.android.api.sales.model.pos.cart;

/**
 * The body of a cart abandon: the client gave the cart up.
 */
public class CartAbandonReason {
}
