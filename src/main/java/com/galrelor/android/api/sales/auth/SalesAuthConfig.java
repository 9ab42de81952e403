/*
 * Supplies the OAuth client settings for sales API calls: the token URL comes from the server
 * environment chosen when the instance is created, every header map carries Basic credentials
 * built from the client id and secret, and refresh requests are JSON pairing the refresh token
 * with the audience.
 */
package com.galrelor.android.api.sales.auth;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.galrelor.android.util.JsonUtil;
import com.galrelor.android.util.api.model.RefreshTokenRequest;
import com.galrelor.android.util.api.request.oauth.ClientConfig;
import com.galrelor.android.util.api.request.oauth.OAuthToken;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class SalesAuthConfig implements ClientConfig {
    /**
     * Read once per instance, so the URLs stay fixed for the instance's lifetime.
     */
    private ServerEnvironment environment = ServerEnvironment.fromSettings();

    public ServerEnvironment getEnvironment() {
        return environment;
    }

    @Override
    public String getTokenUrl() {
        return String.format(Locale.US, "%sissue/oauth2/token", environment.getAuthUrl());
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", "Basic " + basicCredentials());
        headers.put("Mb-Api-Client-Id", getClientId());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private String basicCredentials() {
        String userCredentials = getClientId() + ":" + getClientSecret();
        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        return Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String getRefreshTokenBody(@NonNull OAuthToken token) {
        final RefreshTokenRequest body = new RefreshTokenRequest(
                token.getRefreshToken(),
                getAudience());

        return JsonUtil.toJson(body);
    }

    @Override
    public String getCacheKey() {
        // The subclass name plus the client id keeps configs of different subclasses apart even
        // when they share a client id.
        return getClass().getSimpleName() + ":" + getClientId();
    }

    public String getAudience() {
        return "urn:mboframeworkapi";
    }
}
