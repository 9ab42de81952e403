/*
 * Checks an authorized call made with a stored token that has expired. The token is refreshed
 * first and the call goes out with the new one; when the refresh is refused, the session is
 * cleared and the call fails with 401. Each test signs in through SessionManager, rewrites the
 * stored token to look expired, calls fetchCurrentUser, and idles the main looper until a callback
 * fires.
 */
package com.galrelor.data.api.request;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.weldaza.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Authorized calls with a stored token that has expired, against the stand-in back ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiProviderTest {

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        StandIns.reset();
    }

    /**
     * Idles the main looper so that posted callbacks run. It polls up to 1000 times, 10 ms apart
     * (about 10 seconds), and returns null if nothing arrived.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Signs in as a user of the stand-ins, then stores the token as if it had expired (and, if given, with another refresh token) */
    private static String signInWithExpiredToken(String refreshToken) throws InterruptedException {
        AtomicReference<Token> signedIn = new AtomicReference<>();
        SessionManager.login("olivia.hart@example.com", "Pointe2024", signedIn::set, null);
        // The token is round-tripped through JSON so a regex can set expiration to 0; needsRefresh
        // is asserted true right after storing it.
        String json = GsonHelper.toJson(await(signedIn)).replaceFirst("\"expiration\":\\d+", "\"expiration\":0");
        if (refreshToken != null) {
            // A given refreshToken replaces the stored refresh token, so the refresh request
            // carries that value.
            json = json.replaceFirst("\"refresh_token\":\"[^\"]*\"", "\"refresh_token\":\"" + refreshToken + "\"");
        }
        SessionManager.storeUserToken(GsonHelper.fromJson(json, Token.class));
        assertTrue(SessionManager.getToken().needsRefresh());
        return SessionManager.getToken().getAccessToken();
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheCall() throws Exception {
        String expired = signInWithExpiredToken(null);
        AtomicReference<User> user = new AtomicReference<>();
        ApiProvider.getInstance().getReviewService().fetchCurrentUser(user::set, null);

        // the stand-in drops the old access token on refresh: the call got through with the new one
        assertEquals(1, await(user).getId());
        // The access token has changed and no longer needs a refresh, so the refresh happened
        // before the call succeeded.
        assertNotEquals(expired, SessionManager.getToken().getAccessToken());
        assertFalse(SessionManager.getToken().needsRefresh());
        assertTrue(SessionManager.isLoggedIn());
    }

    @Test
    public void failedRefreshLogsOut() throws Exception {
        signInWithExpiredToken("revoked");
        AtomicReference<VolleyError> error = new AtomicReference<>();
        ApiProvider.getInstance().getReviewService().fetchCurrentUser(null, error::set);

        // With the refresh token revoked, the refresh fails. The call's error listener gets 401,
        // the stored token is removed and the user is logged out.
        assertEquals(401, await(error).networkResponse.statusCode);
        assertNull(SessionManager.getToken());
        assertFalse(SessionManager.isLoggedIn());
    }
}
