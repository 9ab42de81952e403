package com.galrelor.android.api.sales.model.pos.cart;

/**
 * Where a cart is in its life: open, being checked out, or done.
 */
public enum CartState {
    Active,
    Locked,
    OrderCreated,
    OrderProcessingFailed,
    Abandoned,
    Finalized,
    Creating,
    Created;

    /**
     * @return the state named by the key whatever its case, or null for an unknown key
     */
    public static CartState fromKey(String key) {
        for (CartState state : values()) {
            if (state.name().equalsIgnoreCase(key)) {
                return state;
            }
        }

        return null;
    }
}
