/*
 * Builds POST requests for auth tokens and queues them with Volley. Each method serializes a
 * request model with the provider's Gson and wraps it in a JsonRequest to the token URL with the
 * token headers. It tags the request with ApiProvider's current activity and adds it to the shared
 * queue, and the Token or error then arrives asynchronously through the given listeners. The three
 * login methods also clear ApiProvider's login-in-progress flag.
 */
package com.galrelor.data.api.request;

import com.android.volley.Response;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.domain.Token;

public class TokenService {

    /**
     * Source of the Gson instance and the request queue that every method uses; set once by the
     * constructor.
     */
    private ApiProvider requestManager;

    public TokenService(ApiProvider requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * The body comes from a fixed static model, so this call needs no user input.
     */
    public void requestAnonymousToken(final Response.Listener<Token> successListener, final Response.ErrorListener errorListener) {
        String body = requestManager.getGson().toJson(ApiUrls.anonymousTokenModel);
        final JsonRequest<Token> request = new JsonRequest<>(com.android.volley.Request.Method.POST,
                ApiUrls.getTokenUrl(), Token.class, ApiUrls.getTokenHeaders(), body, successListener, errorListener);
        // Volley's RequestQueue.cancelAll(tag) can cancel every queued request that shares this
        // activity tag.
        request.setTag(ApiProvider.getActivity());
        requestManager.getRequestQueue().add(request);
    }

    public void requestGuestToken(final Response.Listener<Token> successListener, final Response.ErrorListener errorListener) {
        String body = requestManager.getGson().toJson(ApiUrls.guestTokenModel);
        final JsonRequest<Token> request = new JsonRequest<>(com.android.volley.Request.Method.POST,
                ApiUrls.getTokenUrl(), Token.class, ApiUrls.getTokenHeaders(), body, successListener, errorListener);
        request.setTag(ApiProvider.getActivity());
        requestManager.getRequestQueue().add(request);
    }

    public void loginWithCredentials(final String username, final String password, final Response.Listener<Token> successListener, final Response.ErrorListener errorListener) {
        // The credentials go into the JSON body, not the URL or the headers.
        String body = requestManager.getGson().toJson(ApiUrls.createTokenModel(username, password));
        final JsonRequest<Token> request = new JsonRequest<>(com.android.volley.Request.Method.POST,
                ApiUrls.getTokenUrl(), Token.class, ApiUrls.getTokenHeaders(), body, successListener, errorListener);
        request.setTag(ApiProvider.getActivity());
        requestManager.getRequestQueue().add(request);
        // The flag is cleared as soon as the request is queued, so it is already false when either
        // listener runs.
        ApiProvider.setLoginInProgress(false);
    }

    public void loginWithCredentialsForStudio(final String username, final String password, final String studio, final Response.Listener<Token> successListener, final Response.ErrorListener errorListener) {
        // Same as the plain credential login, except the model also carries the studio.
        String body = requestManager.getGson().toJson(ApiUrls.createStudioTokenModel(username, password, studio));
        final JsonRequest<Token> request = new JsonRequest<>(com.android.volley.Request.Method.POST,
                ApiUrls.getTokenUrl(), Token.class, ApiUrls.getTokenHeaders(), body, successListener, errorListener);
        request.setTag(ApiProvider.getActivity());
        requestManager.getRequestQueue().add(request);
        ApiProvider.setLoginInProgress(false);
    }

    public void loginWithFacebook(final String accessToken, final Response.Listener<Token> successListener, final Response.ErrorListener errorListener) {
        // The body wraps the Facebook access token in place of a username and password.
        String body = requestManager.getGson().toJson(ApiUrls.createFacebookTokenModel(accessToken));
        final JsonRequest<Token> request = new JsonRequest<>(com.android.volley.Request.Method.POST,
                ApiUrls.getTokenUrl(), Token.class, ApiUrls.getTokenHeaders(), body, successListener, errorListener);
        request.setTag(ApiProvider.getActivity());
        requestManager.getRequestQueue().add(request);
        ApiProvider.setLoginInProgress(false);
    }
}
