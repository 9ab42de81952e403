/*
 * Gson request body for a refresh-token grant: the grant type is fixed, and the refresh token and
 * audience come from the constructor.
 */
package com.galrelor.android.util.api.model;

import com.google.gson.annotations.SerializedName;

/** Body of an OAuth 2 refresh-token grant. */
public class RefreshTokenRequest {
    @SerializedName("grant_type")
    private final String grantType = "refresh_token";

    @SerializedName("refresh_token")
    private final String refreshToken;

    private final String audience;

    public RefreshTokenRequest(String refreshToken, String audience) {
        this.refreshToken = refreshToken;
        this.audience = audience;
    }
}
