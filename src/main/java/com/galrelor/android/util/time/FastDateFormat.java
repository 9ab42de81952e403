/*
 * Keeps a date pattern and locale and builds a new strict SimpleDateFormat for every format or
 * parse call, so no formatter instance is shared between callers or threads.
 */
package com.galrelor.android.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Thread-safe date format: each call works on its own {@link SimpleDateFormat} of the pattern and locale.
 */
public class FastDateFormat {
    private final String pattern;
    private final Locale locale;

    private FastDateFormat(String pattern, Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return new FastDateFormat(pattern, locale);
    }

    private SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // Strict mode: input such as month 13 throws ParseException instead of rolling over into
        // the next year.
        format.setLenient(false);
        return format;
    }

    public String format(Calendar calendar) {
        SimpleDateFormat format = newFormat();
        // Formats in the calendar's own zone, while the Date overload uses the formatter's default
        // zone.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public String format(Date date) {
        return newFormat().format(date);
    }

    public Date parse(String source) throws ParseException {
        return newFormat().parse(source);
    }
}
