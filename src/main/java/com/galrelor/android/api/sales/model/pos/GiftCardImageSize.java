/*
 * Declared small to large, so ordinal() and compareTo follow size.
 */
package com.galrelor.android.api.sales.model.pos;

public enum GiftCardImageSize {
    SMALL,
    MEDIUM,
    LARGE
}
