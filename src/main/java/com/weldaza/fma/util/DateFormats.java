/*
 * Holds shared date formats and helpers that turn times, dates and day numbers into strings.
 */
package com.weldaza.fma.util;

import com.galrelor.android.util.time.FastDateFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    /** Dates the Sales API takes, and the formats dates from the server are tried in after the API's own. */
    public static final FastDateFormat REQUEST_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * Tried for dates with milliseconds and a zone offset such as +10:00; LAST_FALLBACK_FORMAT
     * takes a bare date.
     */
    public static final FastDateFormat FALLBACK_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
    public static final FastDateFormat LAST_FALLBACK_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd", Locale.US);

    private static final Locale[] CJK_LOCALES = {
            Locale.CHINA, Locale.CHINESE, Locale.SIMPLIFIED_CHINESE,
            Locale.KOREA, Locale.KOREAN
    };

    /**
     * Uses the UK short time style only when the default locale equals an entry exactly, so zh_TW
     * does not match; otherwise the default locale's short style.
     */
    public static DateFormat getTimeFormat() {
        boolean forceUk = false;
        for (Locale l : CJK_LOCALES) {
            if (Locale.getDefault().equals(l)) {
                forceUk = true;
                break;
            }
        }

        return forceUk ? DateFormat.getTimeInstance(DateFormat.SHORT, Locale.UK)
                : DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    /**
     * Adds dayNumber days to a fixed base date and returns the short weekday name in the default
     * locale, so 7 gives the same name as 0.
     */
    public static String getDayName(int dayNumber) {
        Calendar c = Calendar.getInstance();
        c.set(2011, 7, 6, 0, 0, 0); // Month is 0-based
        c.add(Calendar.DATE, dayNumber);
        return String.format("%ta", c);
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
