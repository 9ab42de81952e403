package com.galrelor.android.util.api.model.token;

import com.galrelor.android.util.api.request.oauth.OAuthToken;

import java.util.concurrent.TimeUnit;

/**
 * An OAuth token that knows when it expires: {@link #timeStamp()} fixes the expiry from the moment
 * the token was received and its lifetime.
 */
public class BaseToken extends OAuthToken {
    /** Refresh this long before the token expires, so a request sent now still arrives in time. */
    private static final long REFRESH_MARGIN_MS = TimeUnit.MINUTES.toMillis(1);

    /** Expiry in milliseconds since the epoch; null until the token is time stamped. */
    private Long expiration;

    public Long getExpiration() {
        return expiration;
    }

    public void timeStamp() {
        expiration = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresIn);
    }

    /** Whether the token has expired or is about to: true as well when its expiry is unknown. */
    public boolean needsRefresh() {
        return expiration == null || System.currentTimeMillis() >= expiration - REFRESH_MARGIN_MS;
    }
}
