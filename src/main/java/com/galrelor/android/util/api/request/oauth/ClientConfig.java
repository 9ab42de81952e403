package com.galrelor.android.util.api.request.oauth;

import android.support.annotation.NonNull;

import java.util.Map;

/** An OAuth client: its credentials, token endpoint and the requests it makes there. */
public interface ClientConfig {
    String getClientId();

    String getClientSecret();

    String getScope();

    String getTokenUrl();

    Map<String, String> getHeaders();

    String getRefreshTokenBody(@NonNull OAuthToken token);

    /** Key of this client's token and request manager. */
    String getCacheKey();
}
