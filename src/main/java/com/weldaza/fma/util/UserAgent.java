/*
 * Builds the HTTP User-Agent string from app version, OS release, system locale and device name,
 * computing it once and caching it.
 */
package com.weldaza.fma.util;

import android.os.Build;

import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppConfig;

import java.util.Locale;

public class UserAgent {
    public final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Stays null until the first getUserAgent call. Setting it back to null makes the next call
     * rebuild the string.
     */
    public static String userAgent;

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The prefix test is case-sensitive: manufacturer "ABC" with model "ABC 12" uses only the
        // model, while model "X1" gets the manufacturer, a space and "X1".
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public static String getUserAgent() {
        // Built only once, so a later change of locale is not reflected until the field is reset.
        if (userAgent == null) {
            final String build = String.format(Locale.US, "%1$s Build %2$d",
                    Application.versionName,
                    Application.versionCode);
            // Produces "<ownerId>/<versionName> Build <versionCode> (Linux; Android <release>;
            // <locale>; <device name>) Mobile Engage", with the version number formatted in
            // Locale.US.
            userAgent = String.format("%s/%s (Linux; Android %s; %s; %s) Mobile Engage",
                    AppConfig.ownerId,
                    build,
                    android.os.Build.VERSION.RELEASE,
                    Application.systemLocale,
                    getDeviceName());
        }

        return userAgent;
    }
}
