/*
 * Maps each deployment to its connect, payments, auth and mobile connect base URLs;
 * SalesAuthConfig picks one through fromSettings and builds its token URL from getAuthUrl. Fixed
 * environments prefix their hosts with a scheme, while SETTINGS reads full URLs from app settings
 * when the enum is first loaded.
 */
package com.galrelor.android.api.sales.auth;

import com.weldaza.fma.util.AppSettings;

/**
 * Server base URLs of each environment.
 */

public enum ServerEnvironment {
    DEVELOPMENT("connect.devservice.example/", "payments.devservice.example/", "auth.devservice.example/", "dev-mobile-connect.devservice.example/"),
    DISASTER_RECOVERY("lv7-connect.service.example/", "lv7-payments.service.example/", "lv7-auth.service.example/", "lv7-connect.service.example/"),
    PRODUCTION("connect.service.example/", "payments.service.example/", "auth.service.example/", "connect.service.example/"),
    STAGING("stg-connect.service.example/", "stg-payments.service.example/", "stg-auth.service.example/", "stg-connect.service.example/"),
    INTEGRATION("int-connect.intservice.example/", "int-payments.intservice.example/", "int-auth.intservice.example/", "int-connect.intservice.example/"),
    MOCK(false, "android.devservice.example:8888/", "android.devservice.example:8888/", "android.devservice.example:8888/", "android.devservice.example:8888/"),
    SETTINGS("fma.server.connect", "fma.server.payments", "fma.server.auth");

    /**
     * Instance field initializers run before each constructor body, so these schemes are set when
     * the constructors use them.
     */
    private final String httpsScheme = "https://";
    private final String httpScheme = "http://";

    private final String connectBaseUrl;
    private final String paymentsBaseUrl;
    private final String authBaseUrl;
    private final String mobileConnectBaseUrl;

    ServerEnvironment(String connect, String payments, String auth, String mobileConnect) {
        connectBaseUrl = httpsScheme + connect;
        paymentsBaseUrl = httpsScheme + payments;
        authBaseUrl = httpsScheme + auth;
        mobileConnectBaseUrl = httpsScheme + mobileConnect;
    }

    ServerEnvironment(boolean useSsl, String connect, String payments, String auth, String mobileConnect) {
        final String scheme = useSsl ? httpsScheme : httpScheme;
        connectBaseUrl = scheme + connect;
        paymentsBaseUrl = scheme + payments;
        authBaseUrl = scheme + auth;
        mobileConnectBaseUrl = scheme + mobileConnect;
    }

    // The base URLs are the values of these settings
    ServerEnvironment(String connectKey, String paymentsKey, String authKey) {
        // Values are used as stored, with no scheme added, so each setting needs a full URL ending
        // in a slash for getTokenUrl to join correctly.
        connectBaseUrl = AppSettings.getProperty(connectKey);
        paymentsBaseUrl = AppSettings.getProperty(paymentsKey);
        authBaseUrl = AppSettings.getProperty(authKey);
        // No fourth key exists, so mobile connect reuses the connect URL.
        mobileConnectBaseUrl = connectBaseUrl;
    }

    /**
     * @return the environment named by the setting fma.server.environment
     */
    public static ServerEnvironment fromSettings() {
        // Enum.valueOf needs the exact constant name, such as STAGING; an unknown name throws
        // IllegalArgumentException and a null one throws NullPointerException.
        return valueOf(AppSettings.getProperty("fma.server.environment"));
    }

    public String getConnectUrl() {
        return connectBaseUrl;
    }

    public String getPaymentsUrl() {
        return paymentsBaseUrl;
    }

    public String getAuthUrl() { return authBaseUrl; }
}
