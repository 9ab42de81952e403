/*
 * Gives a default-locale number format fixed at exactly two decimal places, so 3 shows as 3.00 and
 * 2.456 shows as 2.46.
 */
package com.galrelor.connect.utils;

import java.text.NumberFormat;

public class FormatUtils {

    /** Amounts with two decimals */
    public static NumberFormat getNumberFormat() {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }
}
