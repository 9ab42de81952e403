/*
 * Hands out a currency format for the device's default locale, the same call as
 * PaymentUtils.getCurrencyFormat.
 */
package com.galrelor.connect.utils;

import java.text.NumberFormat;

public class CurrencyFormats {

    public static NumberFormat getCurrencyFormat() {
        return NumberFormat.getCurrencyInstance();
    }
}
