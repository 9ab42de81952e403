package com.galrelor.connect.utils;

import com.weldaza.fma.util.AppSettings;
import com.weldaza.fma.util.UserAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Address and headers of the app's own back end (gyms, promos, push registration, Perkville).
 */
public class ApiConfig {

    private static ApiConfig instance;

    /** Base URL without the trailing slash: the requests append "/api2/...", "/gcm/..." or "/perkvilleApi/..." */
    public final String baseUrl;

    private ApiConfig() {
        baseUrl = ApiUrls.trimSlash(AppSettings.getProperty("fma.server.backend"));
    }

    public static synchronized ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", UserAgent.getUserAgent());
        headers.put("Accept", "application/json");
        return headers;
    }
}
