package com.galrelor.connect.utils;

import com.galrelor.android.util.time.FastDateFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the Connect API's values.
 */
public class ApiProvider {

    /** Dates as the API sends them */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

    /** Short day names */
    public static final FastDateFormat DAY_FORMAT = FastDateFormat.getInstance("EEE", Locale.getDefault());

    /** The medium date format of a locale */
    public static FastDateFormat getDateFormat(Locale locale) {
        return FastDateFormat.getInstance(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern(), locale);
    }
}
