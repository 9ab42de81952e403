package com.galrelor.connect.utils.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeFormats {

    /** Local date and time as the Connect API takes them */
    public static final DateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
}
