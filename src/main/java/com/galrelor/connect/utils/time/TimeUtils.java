/*
 * Holds one shared pattern for zone-less date-times, formatted with US-locale digits.
 */
package com.galrelor.connect.utils.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
}
