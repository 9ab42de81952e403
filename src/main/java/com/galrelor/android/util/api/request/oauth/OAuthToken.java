package com.galrelor.android.util.api.request.oauth;

import com.galrelor.android.util.api.service.oauth.AccessToken;
import com.google.gson.annotations.SerializedName;

/** Token response of an OAuth 2 token endpoint. */
public class OAuthToken implements AccessToken {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /** Lifetime in seconds from the moment the token was issued. */
    @SerializedName("expires_in")
    protected long expiresIn;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
