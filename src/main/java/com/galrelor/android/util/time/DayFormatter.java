package com.galrelor.android.util.time;

import android.content.Context;
import android.icu.text.RuleBasedNumberFormat;

import java.util.Locale;

public class DayFormatter {

    /** The day of the month as an ordinal of the context's language ("1st", "22nd" in English). */
    public static String formatDayOfMonth(Context context, int dayOfMonth) {
        Locale locale = context.getResources().getConfiguration().locale;
        return new RuleBasedNumberFormat(locale, RuleBasedNumberFormat.ORDINAL).format(dayOfMonth);
    }
}
