/*
 * Serializes to a two-field body. grant_type is the constant "refresh_token", and refresh_token is
 * whatever the constructor received.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/** Body of the token endpoint's refresh-token grant. */
public class RefreshTokenModel {
    @SerializedName("grant_type")
    private final String grantType = "refresh_token";

    @SerializedName("refresh_token")
    private final String refreshToken;

    public RefreshTokenModel(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
