/*
 * Keeps the session in static fields: a token and a user, each cached in memory and persisted as
 * JSON in default shared preferences under "token_key" and "user_key". getToken, getUser and
 * isLoggedIn load lazily from preferences; login and loginWithToken store the token the token
 * service returns. setUser also pushes user properties to the analytics tracker and keeps a
 * verified flag in the "FMAPref" preferences. setApplication has to run before default preferences
 * are touched, and logout wipes memory, both keys, the flag and the reference data cache, then
 * runs the registered callback.
 */
package com.galrelor.data.session;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.AnalyticsTracker;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.api.model.token.BaseToken;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

public class SessionManager {

    /**
     * Used by every default-preferences read and write; loadUser returns null while it is unset.
     */
    private static Application application;
    private static BaseToken token;
    private static User user;
    private static TaskCallback<?> logoutCallback;

    public static void setApplication(Application application) {
        SessionManager.application = application;
    }

    /**
     * When nothing is stored, token stays null and each call tries loading again; a loaded token
     * is also handed to SalesApi, and the cast assumes the stored value is a Token.
     */
    public static synchronized Token getToken() {
        if(token == null) {
            token = loadToken();
            SalesApi.setToken(token);
        }

        return (Token)token;
    }

    /**
     * The order is memory, then analytics, then disk; a null user takes the anonymous analytics
     * path.
     */
    public static void setUser(User user) {
        SessionManager.user = user;
        trackUserState(SessionManager.user);
        saveUser(user);
    }

    private static void trackUserState(User user) {
        com.weldaza.fma.Application fmaApplication = com.weldaza.fma.Application.getInstance();
        final SharedPreferences fmaPreferences = fmaApplication.getSharedPreferences("FMAPref", Activity.MODE_PRIVATE);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(fmaApplication);
        boolean isNotificationEnabled = defaultPreferences.getBoolean(fmaApplication.getString(R.string.preference_key_notification), false);


        if (user != null) {
            AnalyticsTracker.getInstance().setUserId(user.getId());
            AnalyticsTracker.getInstance().setUserPropertiesFromPairs(
                    "Push Notification State", isNotificationEnabled,
                    "Verified", user.isVerified(),
                    "Exchange user", user.isExchangeUser(),
                    "Opted in to marketing", user.isMarketingOptIn(),
                    "State", user.getState(),
                    "City", user.getCity(),
                    "Gender", user.getGender(),
                    "Country", user.getCountry(),
                    "Is anonymous", false);
            // The verified flag is only updated for users with a username.
            if (user.getUsername() != null) {

                if (!user.isVerified()) {
                    fmaPreferences.edit().putBoolean("MBAuth.UserVerified", false).apply();
                } else {

                    //on the first run after registration and verification
                    if (!fmaPreferences.getBoolean("MBAuth.UserVerified", true)) {
                        AnalyticsTracker.getInstance().logAmplitudeEvent("(Registration) | User verified account");
                    }

                    fmaPreferences.edit().putBoolean("MBAuth.UserVerified", true).apply();
                }

            }
        } else {
            AnalyticsTracker.getInstance().clearUserProperties();
            AnalyticsTracker.getInstance().setUserPropertiesFromPairs("Is anonymous", true);
            // A signed-out state also resets the flag to true, so a user first seen already
            // verified logs no event.
            fmaPreferences.edit().putBoolean("MBAuth.UserVerified", true).apply();
        }
    }

    public static synchronized User getUser() {
        if (user != null) return user;

        // loadUser runs twice when a user is stored; with none saved, the null field is returned.
        if (loadUser() != null) {
            user = loadUser();
            return user;
        } else {
            return user;
        }
    }

    public static boolean isLoggedIn() {
        if(token == null) {
            token = loadToken();
        }

        // Only a Token in User state counts, so an Access token or no token gives false; unlike
        // getToken, a freshly loaded token is not passed to SalesApi.
        return token != null && ((Token)token).getState() == Token.TokenState.User;
    }

    // Login
    public static void login(String username, String password, final Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        ApiProvider.getInstance().getTokenService().loginWithCredentials(username, password, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                handleToken(token);
            }

            public void handleToken(Token token) {
                // The token is marked User, timestamped and persisted, which also hands it to
                // SalesApi, before the caller's listener sees it.
                token.setState(Token.TokenState.User);
                SessionManager.token = token;
                SessionManager.token.timeStamp();
                saveToken(SessionManager.token);


                if (listener != null)
                    listener.onResponse(token);
            }
        }, errorListener);
    }

    // Login with code
    public static void loginWithCode(String username, String password, String studioId, final Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        ApiProvider.getInstance().getTokenService().loginWithCredentialsForStudio(username, password, studioId, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                handleToken(token);
            }

            // This path stores nothing: the caller gets the raw token and has to store it, for
            // example through storeUserToken, before isLoggedIn reports true.
            public void handleToken(Token token) {
                if (listener != null)
                    listener.onResponse(token);
            }
        }, errorListener);
    }

    // Login with an existing token
    public static void loginWithToken(String token, final Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        // The token string is exchanged through loginWithFacebook, and the result is stored the
        // same way as in login.
        ApiProvider.getInstance().getTokenService().loginWithFacebook(token, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                handleToken(token);
            }

            public void handleToken(Token token) {
                SessionManager.token = token;
                token.setState(Token.TokenState.User);
                SessionManager.token.timeStamp();
                saveToken(SessionManager.token);


                if (listener != null)
                    listener.onResponse(token);
            }
        }, errorListener);
    }

    public static void logout() {
        token = null;
        user = null;
        // The verified flag is removed rather than reset, so the next read falls back to its
        // default of true.
        com.weldaza.fma.Application.getInstance().getSharedPreferences("FMAPref", Activity.MODE_PRIVATE).edit().remove("MBAuth.UserVerified").apply();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SessionManager.application).edit();
        editor.remove("token_key");
        editor.remove("user_key");
        editor.apply();

        ReferenceDataCache.getInstance().clearCachedData();

        if (logoutCallback != null) {
            logoutCallback.onTaskComplete();
        }
    }

    private static void saveToken(BaseToken token) {
        SalesApi.setToken(token);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        // Serialized from the BaseToken passed in; loadToken reads it back as Token.
        editor.putString("token_key", GsonHelper.toJson(token));
        editor.apply();
    }

    private static Token loadToken() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(application);
        return GsonHelper.fromJson(p.getString("token_key", null), Token.class);
    }

    private static void saveUser(User user) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putString("user_key", GsonHelper.toJson(user));

        // commit writes synchronously, unlike the apply used for tokens.
        editor.commit();
    }

    private static User loadUser() {
        try {
            if(application == null) {
                return null;
            }
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(application);
            return GsonHelper.fromJson(p.getString("user_key", null), User.class);
        }
        catch (NullPointerException ex) {
            return null;
        }
    }

    public static void storeToken(BaseToken newToken, Token.TokenState state) {
        token = newToken;
        SalesApi.setToken(token);
        // The state is applied only to Token instances; a null newToken passes this check but then
        // throws at getExpiration().
        if (token != null && token instanceof Token)
            ((Token) token).setState(state);
        // A token that already has an expiration keeps it; only one without an expiration gets
        // timestamped.
        if (token.getExpiration() == null)
            token.timeStamp();

        SessionManager.saveToken(newToken);
    }

    public static void storeUserToken(BaseToken token) {
        storeToken(token, Token.TokenState.User);
    }

    public static void storeAccessToken(BaseToken token) {
        storeToken(token, Token.TokenState.Access);
    }

    public static void setLogoutCallback(TaskCallback<?> callback) {
        // Only one callback is kept, and a later call replaces the earlier one.
        logoutCallback = callback;
    }
}
