/*
 * Builds and queues the account-related HTTP calls: user creation, third-party sign-up and
 * linking, current-user lookup, confirmation, token revocation, user updates, billing info, data
 * submit and fetch, user sites and region lists. Each method resolves a URL from ApiUrls, picks a
 * header or parameter map, serialises any body with the provider's Gson, wraps it in a JsonRequest
 * and hands it to the ApiProvider. The hand-off takes one of three routes: straight onto the
 * request queue, through enqueueAuthorized with a Context, or through sendRequest. Results and
 * failures reach callers only through the supplied listeners. Several URLs are built from the
 * session user's id via getCurrentUser.
 */
package com.galrelor.data.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.google.gson.Gson;
import com.galrelor.android.api.sales.model.payments.BillingInfoItem;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.util.HashMap;

public class AccountRequests {

    /**
     * Supplies the Gson instance, the request queue and the enqueue helpers that every method here
     * relies on; it is set once in the constructor.
     */
    private ApiProvider serviceProvider;
    /**
     * The application-wide context is captured when the object is built and passed to
     * enqueueAuthorized by most authorized calls.
     */
    private Context context = Application.getInstance();

    public AccountRequests(ApiProvider provider) {
        serviceProvider = provider;
    }

    /**
     * Creates a user by POSTing the Gson form of user, with headers built from the token and
     * studio id. The listener receives the reply parsed as an Integer. The request goes directly
     * onto the queue, so the only credentials it carries are these explicit headers.
     */
    public void postUser(String studioId, User user, Token token, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.userCreateUrl();
        HashMap<String, String> headers = ApiUrls.tokenHeaders(token, studioId);

        String body = serviceProvider.getGson().toJson(user);
        JsonRequest<Integer> req = new JsonRequest<>(Request.Method.POST, url, Integer.class, headers, body, listener, errorListener);
        // Tags the request with the current activity from ApiProvider, so Volley can cancel every
        // request under that tag together.
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }

    /**
     * The provider type and its access token are wrapped in a ThirdPartyProviderSignUpModel and
     * sent as JSON, and the server's reply is parsed back into the same model type.
     */
    public void signUpThirdParty(String studioId, Token token, ThirdPartyProviderSignUpModel.TypeEnum type, String accessToken, Response.Listener<ThirdPartyProviderSignUpModel> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.thirdPartySignUpUrl();
        HashMap<String, String> headers = ApiUrls.tokenHeaders(token, studioId);
        Gson gson = serviceProvider.getGson();
        String body = gson.toJson(new ThirdPartyProviderSignUpModel(type, accessToken));
        JsonRequest<ThirdPartyProviderSignUpModel> req = new JsonRequest<>(Request.Method.POST,
                                                                           url,
                                                                           ThirdPartyProviderSignUpModel.class,
                                                                           headers,
                                                                           body,
                                                                           listener,
                                                                           errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }

    /**
     * Builds the same headers, body and result type as signUpThirdParty; only the URL differs.
     */
    public void linkThirdParty(String studioId, Token token, ThirdPartyProviderSignUpModel.TypeEnum type, String accessToken, Response.Listener<ThirdPartyProviderSignUpModel> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.thirdPartyLinkUrl();
        Gson gson = serviceProvider.getGson();
        String body = gson.toJson(new ThirdPartyProviderSignUpModel(type, accessToken));
        HashMap<String, String> headers = ApiUrls.tokenHeaders(token, studioId);

        JsonRequest<ThirdPartyProviderSignUpModel> req = new JsonRequest<>(Request.Method.POST,
                url,
                ThirdPartyProviderSignUpModel.class,
                headers,
                body,
                listener,
                errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }


    /**
     * Loads the signed-in user with a GET and no extra parameters. Unlike the methods above, it
     * carries no token headers of its own and is sent through enqueueAuthorized with the
     * application context.
     */
    public void fetchCurrentUser(Response.Listener<User> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.currentUserUrl();
        HashMap<String, String> params = ApiUrls.noParams();
        JsonRequest<User> req = new JsonRequest<>(Request.Method.GET, url, User.class, params, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.enqueueAuthorized(req, context);
    }

    public void confirmUser(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Uses the session user's id. If no user is stored, getCurrentUser supplies a new User, so
        // the URL is built from that object's id instead of throwing.
        String url = ApiUrls.confirmUserUrl(getCurrentUser().getId());
        HashMap<String, String> params = ApiUrls.noParams();
        // Posts an empty string as the body and expects no typed result.
        JsonRequest<Void> req = new JsonRequest<>(Request.Method.POST, url, Void.class, params, "", listener, errorListener);
        req.setAllowEmpty(true);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }


    public void revokeToken(String studioId, Token token, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.revokeTokenUrl();
        // The body is only the access token, turned into JSON by GsonHelper. The headers carry the
        // studio id but are built without the token.
        String body = GsonHelper.toJsonString(token.getAccessToken());
        HashMap<String, String> headers = ApiUrls.siteHeaders(studioId);
        JsonRequest<Void> req = new JsonRequest<>(Request.Method.POST, url, Void.class, headers, body, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }


    public void deleteUserSite(String siteId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Posts an empty body to the current user's URL, with the site id carried in the headers
        // rather than in the URL.
        String url = ApiUrls.userUrl(getCurrentUser().getId());
        HashMap<String, String> headers = ApiUrls.siteHeaders(siteId);
        String body = "";
        JsonRequest<Void> req = new JsonRequest<>(Request.Method.POST, url, Void.class, headers, body, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.enqueueAuthorized(req, context);

    }

    /**
     * Sends the serialised user as a PUT to the current user's update URL. The request is returned
     * so the caller can keep a handle on it or cancel it.
     */
    public Request<Void> updateUser(User user, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        Gson gson = serviceProvider.getGson();

        String url = ApiUrls.userUpdateUrl(getCurrentUser().getId());
        HashMap<String, String> params = ApiUrls.noParams();
        String body = gson.toJson(user);

        JsonRequest<Void> req = new JsonRequest<>(Request.Method.PUT, url, Void.class, params, body, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        // Caching is switched off before the request is queued.
        req.setShouldCache(false);
        serviceProvider.enqueueAuthorized(req, context);
        return req;
    }

    public void getBillingInfo(Response.Listener<BillingInfoItem[]> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.billingInfoListUrl(getCurrentUser().getId());
        HashMap<String, String> params = ApiUrls.noParams();
        // Hands the method, URL, result type and params to sendRequest instead of building a
        // JsonRequest here, so no tag is set in this method.
        serviceProvider.sendRequest(Request.Method.GET, url, BillingInfoItem[].class, params, listener, errorListener);
    }

    public void deleteBillingInfo(long id, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // The current user's id and the billing entry id together select the entry to delete.
        String url = ApiUrls.billingInfoUrl(getCurrentUser().getId(), id);
        HashMap<String, String> params = ApiUrls.noParams();
        serviceProvider.sendRequest(Request.Method.DELETE, url, Void.class, params, listener, errorListener);
    }

    public void submitData(String siteId, String requestBody, Token token, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.submitDataUrl();
        HashMap<String, String> headers = ApiUrls.dataParams(siteId);
        // Posts requestBody exactly as given, with headers from ApiUrls.dataParams for the site.
        // It is queued directly and gets no tag.
        JsonRequest<Void> req = new JsonRequest<>(Request.Method.POST, url, Void.class, headers, requestBody, listener, errorListener);
        serviceProvider.getRequestQueue().add(req);
    }

    public void fetchData(String key, Token token, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.dataUrl(key);
        // Headers come from the token alone, with no site or studio id.
        HashMap<String, String> headers = ApiUrls.tokenHeaders(token);
        JsonRequest<Void> req = new JsonRequest<>(Request.Method.GET, url, Void.class, headers, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }

    /**
     * Returns whatever sendRequest returns, giving the caller a handle on the request for the
     * user's sites.
     */
    public JsonRequest getUserSites(Response.Listener<UserSite[]> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.userSitesUrl();
        HashMap<String, String> headers = ApiUrls.noParams();
        return serviceProvider.sendRequest(Request.Method.GET, url, UserSite[].class, headers, listener, errorListener);
    }

    public Request<WorldRegionCountry[]> getCountries(Response.Listener<WorldRegionCountry[]> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.countriesUrl();
        // Headers are built from the token currently held by SessionManager, not from a token
        // passed in by the caller.
        HashMap<String, String> headers = ApiUrls.sessionHeaders(SessionManager.getToken());
        JsonRequest<WorldRegionCountry[]> req = new JsonRequest<>(Request.Method.GET, url, WorldRegionCountry[].class, headers, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.enqueueAuthorized(req, context);
        req.setShouldCache(true);

        return req;
    }

    /**
     * country must be non-null, because its id forms the URL. Caching is enabled before queueing,
     * and unlike getCountries the current activity, not the application context, is passed to
     * enqueueAuthorized.
     */
    public Request<WorldRegionProvince[]> getProvinces(WorldRegionCountry country, Response.Listener<WorldRegionProvince[]> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.provincesUrl(country.getId());
        HashMap<String, String> headers = ApiUrls.sessionHeaders(SessionManager.getToken());
        JsonRequest<WorldRegionProvince[]> req = new JsonRequest<>(Request.Method.GET, url, WorldRegionProvince[].class, headers, listener, errorListener);

        req.setTag(ApiProvider.getActivity());
        req.setShouldCache(true);
        serviceProvider.enqueueAuthorized(req, ApiProvider.getActivity());
        return req;
    }

    /**
     * Never returns null. It returns the stored session user, or a newly constructed User when
     * none is stored, which lets the URL builders above call getId unconditionally.
     */
    public User getCurrentUser() {
        User user = SessionManager.getUser();
        return (user != null) ? user : new User();
    }

    /**
     * Creates a user from engageUser, with headers from the token and the organisation id, and
     * parses the reply as a User.
     */
    public void createEngageUser(String mboOrgId, Token token, EngageUser engageUser, Response.Listener<User> listener, Response.ErrorListener errorListener) {

        Gson gson = serviceProvider.getGson();

        String body = gson.toJson(engageUser);
        String url = ApiUrls.engageUserUrl();
        HashMap<String, String> headers = ApiUrls.tokenHeaders(token, mboOrgId);
        JsonRequest<User> req = new JsonRequest<>(Request.Method.POST, url, User.class, headers, body, listener, errorListener);
        req.setTag(ApiProvider.getActivity());
        serviceProvider.getRequestQueue().add(req);
    }


}
