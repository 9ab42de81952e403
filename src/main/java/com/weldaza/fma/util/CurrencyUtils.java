package com.weldaza.fma.util;

import com.weldaza.fma.Application;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    /**
     * The currency of the chosen studio, else of the phone's region.
     */
    public static Currency getCurrency() {
        Locale locale = LocationMBOSettings.getLocale(GymSessionManager.getInstance(Application.getInstance()).getStudioLocale());
        return Currency.getInstance(locale != null ? locale : Locale.getDefault());
    }
}
