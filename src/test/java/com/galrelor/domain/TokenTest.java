/*
 * Checks a Token read from OAuth-style JSON. It needs a refresh until timeStamp turns expires_in
 * into an absolute expiration, and again when little time is left. The stamped expiration and the
 * state must survive a GsonHelper round trip.
 */
package com.galrelor.domain;

import com.galrelor.android.util.GsonHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TokenTest {

    private static Token token(long expiresIn) {
        return GsonHelper.fromJson("{\"access_token\":\"abc\",\"refresh_token\":\"def\",\"expires_in\":" + expiresIn + "}", Token.class);
    }

    @Test
    public void tokenNeedsRefreshUntilStampedAndWhenAboutToExpire() {
        Token token = token(3600);
        assertEquals("abc", token.getAccessToken());
        assertEquals("def", token.getRefreshToken());
        assertTrue(token.needsRefresh());

        long before = System.currentTimeMillis();
        // timeStamp adds expires_in seconds to the clock, so 3600 gives an expiration of at least
        // before + 3,600,000 ms.
        token.timeStamp();
        assertTrue(token.getExpiration() >= before + 3600_000L);
        assertFalse(token.needsRefresh());

        // A 30-second token needs a refresh right after stamping, so the refresh margin is over 30
        // seconds; the 3600 case shows it is under an hour.
        Token expiring = token(30);
        expiring.timeStamp();
        assertTrue(expiring.needsRefresh());
    }

    @Test
    public void storedTokenKeepsItsExpiryAndState() {
        Token token = token(3600);
        token.timeStamp();
        token.setState(Token.TokenState.User);

        // A stored token is restored by writing it to JSON and reading it back.
        Token stored = GsonHelper.fromJson(GsonHelper.toJson(token), Token.class);

        assertEquals(token.getExpiration(), stored.getExpiration());
        assertEquals(Token.TokenState.User, stored.getState());
        assertFalse(stored.needsRefresh());
    }
}
