package com.galrelor.connect.utils;

import com.galrelor.android.util.time.FastDateFormat;

import java.util.Locale;

public class DateFormatUtils {

    /** Date shown beside a time, e.g. "Mon, Mar 4" */
    public static final FastDateFormat DISPLAY_DATE = FastDateFormat.getInstance("EEE, MMM d", Locale.getDefault());
}
