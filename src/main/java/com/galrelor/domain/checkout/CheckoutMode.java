/*
 * Names the four kinds of checkout as enum constants.
 */
package com.galrelor.domain.checkout;

public enum CheckoutMode
{
    CLASS,
    ALACARTE,
    DEAL,
    GIFTCARD
}
