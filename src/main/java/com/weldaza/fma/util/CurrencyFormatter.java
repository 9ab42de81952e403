package com.weldaza.fma.util;

import com.weldaza.fma.model.LocationMBOSettings;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats prices in the studio's currency.
 */
public class CurrencyFormatter {

    public static NumberFormat getCurrencyFormat(String studioLocale) {
        return getCurrencyFormat(studioLocale, null);
    }

    /**
     * @param studioLocale      the studio's locale, as "en-US"
     * @param useRegionCurrency 1 to write the amounts the way the phone's region does, else the studio's way
     */
    public static NumberFormat getCurrencyFormat(String studioLocale, Integer useRegionCurrency) {
        Locale locale = LocationMBOSettings.getLocale(studioLocale);
        if (locale == null) {
            locale = Locale.US;
        }
        boolean regionFormat = useRegionCurrency != null && useRegionCurrency == 1;
        NumberFormat format = NumberFormat.getCurrencyInstance(regionFormat ? Locale.getDefault() : locale);
        format.setCurrency(Currency.getInstance(locale));
        return format;
    }

    public static NumberFormat getFormat(String studioLocale, Integer useRegionCurrency) {
        return getCurrencyFormat(studioLocale, useRegionCurrency);
    }
}
