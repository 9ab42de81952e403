/*
 * Formats a date in the default locale's medium style; null gives an empty string.
 */
package com.galrelor.connect.utils.time;

import java.text.DateFormat;
import java.util.Date;

public class DateFormatUtils {

    public static String formatDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
