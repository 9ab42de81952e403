package com.galrelor.android.util.api.service.oauth;

/** A token that authorizes requests as a bearer. */
public interface AccessToken {
    String getAccessToken();
}
