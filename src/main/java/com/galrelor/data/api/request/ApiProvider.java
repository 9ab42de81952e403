/*
 * Process-wide singleton that owns the Volley request queues and lazily creates the API service
 * objects, each of which is given this provider to send its requests. Authorized requests go
 * through enqueueAuthorized, which reads the session token. With no token it fails the request
 * with a 401. It parks the request when a refresh is already running for a stale token. Otherwise
 * it calls ensureValidToken, which posts a refresh-token request when needed and stores the new
 * token. When a refresh ends, finishTokenRefresh clears the flag and flushPendingRequests sends or
 * fails every parked request. Images use a separate queue and a small in-memory bitmap cache.
 */
package com.galrelor.data.api.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.AnalyticsTracker;
import com.google.gson.Gson;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.android.util.api.service.oauth.AccessToken;
import com.galrelor.android.util.api.service.oauth.RequestWrapper;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.connect.utils.NetworkUtils;
import com.galrelor.connect.utils.SslSocketFactories;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.RefreshTokenModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import app.logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides access to different API services.
 *
 */
public class ApiProvider implements RequestWrapper {

    /**
     * Captured once at class load from the application singleton; it builds the main queue and the
     * lazily built image queue, and is the context used for the connectivity check on requests
     * sent through sendAuthorizedRequest.
     */
    private static final Context appContext = Application.getInstance();

    /**
     * Created on the first getInstance call under the class lock and then reused.
     */
    private static ApiProvider instance;
    /**
     * Static, so it is shared process-wide; set through setLoginInProgress and cleared whenever
     * enqueueAuthorized obtains a usable token.
     */
    private static boolean loginInProgress;
    private static int pendingRequestId = -1;
    private static FragmentActivity activity;
    private RequestQueue requestQueue;
    private RequestQueue imageRequestQueue;
    private ImageLoader imageLoader;
    private TokenService tokenService;
    private  CancelVisitApi accountService;
    private  LocationApi classService;
    private ClassApi clientService;
    private RatingService ratingService;
    private AccountRequests reviewService;
    private  EnrollmentApi userService;
    /**
     * Requests held back while a token refresh runs; flushPendingRequests drains and empties it,
     * sending each with the current bearer header or failing it with 401.
     */
    private ArrayList<BaseRequest<?>> pendingRequests = new ArrayList<>();
    /**
     * True from the moment ensureValidToken starts a refresh until finishTokenRefresh runs from
     * the refresh's success or error callback; enqueueAuthorized reads it through
     * isTokenRefreshing.
     */
    private AtomicBoolean tokenRefreshing = new AtomicBoolean(false);
    /**
     * Each callback is added at most once (by equals) and is notified with the session token on
     * every flush that finds a token; callbacks stay registered for later flushes.
     */
    private List<TaskCallback<AccessToken>> tokenCallbacks = new ArrayList<>();

    /**
     * One Gson instance serializes all request bodies in buildRequest and is also handed out by
     * getGson.
     */
    private Gson gson = new Gson();

    public static synchronized void setLoginInProgress(boolean loginInProgress) {
        ApiProvider.loginInProgress = loginInProgress;
    }

    public static FragmentActivity getActivity() {
        return activity;
    }

    public static synchronized void setActivity(FragmentActivity activity) {
        ApiProvider.activity = activity;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance and one
     * main request queue.
     */
    public static synchronized ApiProvider getInstance(){
        if(instance == null){
            instance = new ApiProvider();
        }
        return instance;
    }

    /**
     * Only the main queue is built eagerly; the image queue and image loader are created on first
     * use by their getters.
     */
    private ApiProvider(){
        initRequestQueue(appContext);
    }

    /**
     * Falls back to a new empty User when the session has none, so callers never receive null.
     */
    public static User getCurrentUser()
    {
        User user = SessionManager.getUser();

        if( user == null )
        {
            user = new User();
        }

        return user;
    }

    public Gson getGson()
    {
        return this.gson;
    }

    public void cancelRequestsByUrl( final String url)
    {
        // A null URL is ignored, so nothing is cancelled.
        if( url == null )
        {
            return;
        }

        // Cancels every request still on the main queue whose URL exactly equals the given string;
        // requests on the image queue are not affected.
        this.requestQueue.cancelAll(new RequestQueue.RequestFilter()
        {
            @Override
            public boolean apply( Request<?> request )
            {
                return request.getUrl().equals(url);
            }
        });
    }

    /**
     * Setup the request queue
     */
    public void initRequestQueue(Context context){
        // The HurlStack gets a null URL rewriter and the API socket factory; image traffic uses a
        // separate factory in initImageRequestQueue.
        this.requestQueue = Volley.newRequestQueue(context, new HurlStack(null, SslSocketFactories.getRequestFactory()));
    }

    public void initImageRequestQueue(Context context){
        this.imageRequestQueue = Volley.newRequestQueue(context, new HurlStack(null, SslSocketFactories.getImageFactory()));
    }

    public void initImageLoader(){
        // Uses the image queue, which getImageRequestQueue creates on demand.
        imageLoader = new ImageLoader(getImageRequestQueue(),
                new ImageLoader.ImageCache() {
                    // With maxSize 50 and the default sizeOf, the cache holds up to 50 bitmaps
                    // whatever their byte size, evicting the least recently used one.
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<>(50);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Retrieve the Account service
     */
    public synchronized  CancelVisitApi getAccountService() {
        // Each service getter is synchronized on this instance, so a service is created once on
        // first request and then reused.
        if(this.accountService == null){
            this.accountService = new CancelVisitApi(this);
        }
        return accountService;
    }

    /**
     * Retrieve the Token service
     */
    public synchronized  TokenService getTokenService() {
        if(this.tokenService == null){
            this.tokenService = new TokenService(this);
        }
        return tokenService;
    }

    /**
     * Retrieve the Reviews service
     */
    public synchronized AccountRequests getReviewService() {
        if(this.reviewService == null){
            this.reviewService = new AccountRequests(this);
        }
        return reviewService;
    }

    /**
     * Retrieve the Class service
     */
    public synchronized LocationApi getClassService() {
        if(this.classService == null){
            this.classService = new LocationApi(this);
        }
        return classService;
    }

    /**
     * Retrieve the Client service
     */
    public synchronized ClassApi getClientService() {
        if(this.clientService == null){
            this.clientService = new ClassApi(this);
        }
        return clientService;
    }

    /**
     * Retrieve the Ratings Service
     */
    public synchronized RatingService getRatingService() {
        if(this.ratingService == null){
            this.ratingService = new RatingService(this);
        }
        return ratingService;
    }

    /**
     * Retrieve the User service
     */
    public synchronized EnrollmentApi getUserService(){
        if(this.userService == null){
            this.userService = new EnrollmentApi(this);
        }
        return userService;
    }

    /**
     * Ensures that the token is refreshed if it needs to be.
     */
    @Override
    public synchronized void ensureValidToken(@NonNull final Response.Listener<AccessToken> listener, @NonNull final Response.ErrorListener errorListener){
        // A token that needs no refresh is handed to the listener at once; only a stale token
        // costs a network call.
        final Token token = SessionManager.getToken();
        if (token == null){
            // A missing token is reported as a synthetic 401 with no network call, so callers
            // handle it like a server auth failure.
            errorListener.onErrorResponse(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
        } else {
            if (token.needsRefresh()){
                // Set before the refresh is queued, so enqueueAuthorized calls made meanwhile for
                // the stale token are parked instead of starting their own refresh.
                tokenRefreshing.set(true);
                AppLog.debug("Refreshing user token...");
                // The old token's state is captured here, copied onto the refreshed token and
                // passed to storeToken.
                final Token.TokenState tokenState = token.getState();
                // The refresh is sent through queueRequest, not the authorized path, so it carries
                // no bearer header and is never parked behind itself.
                queueRequest(com.android.volley.Request.Method.POST, ApiUrls.getTokenUrl(), Token.class, ApiUrls.getTokenHeaders(), new RefreshTokenModel(token.getRefreshToken()), new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token refreshedToken) {
                        // A null response or one without an access token counts as failure and is
                        // reported as a synthetic 500.
                        if (refreshedToken != null && refreshedToken.getAccessToken() != null) {
                            refreshedToken.timeStamp();
                            refreshedToken.setState(tokenState);
                            AppLog.debug("Refresh Token received");
                            SessionManager.storeToken(refreshedToken, tokenState);
                            listener.onResponse(refreshedToken);
                        } else {
                            AppLog.debug("ERROR Refreshing user token: invalid response");
                            errorListener.onErrorResponse(new VolleyError(new NetworkResponse(500, null, false, 0, null)));
                        }
                        // Runs after either outcome, so parked requests are released; on failure
                        // the session still holds the old token, so the flush sends them with that
                        // old token.
                        finishTokenRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.debug("ERROR Refreshing user token");
                        errorListener.onErrorResponse(error);
                        finishTokenRefresh();
                    }
                });
            } else {
                listener.onResponse(token);
            }
        }
    }

    /**
     * The flag is cleared before the flush, so requests arriving afterwards are not parked again.
     */
    public void finishTokenRefresh(){
        tokenRefreshing.set(false);
        flushPendingRequests();
    }

    public synchronized void flushPendingRequests(){
        if (SessionManager.getToken() != null){
            // Parked requests are sent in arrival order, each with the token read from the session
            // at flush time; token callbacks run only in this branch.
            for (BaseRequest<?> pendingRequest : pendingRequests) {
                pendingRequest.addHeader("Authorization", "Bearer " + SessionManager.getToken().getAccessToken());
                requestQueue.add(pendingRequest);
            }
            pendingRequests.clear();
            for (TaskCallback<AccessToken> callback : tokenCallbacks) {
                callback.onTaskComplete(SessionManager.getToken());
            }
        } else {
            // Without a session token each parked request is failed with a synthetic 401, and no
            // token callback runs.
            for (BaseRequest<?> pendingRequest : pendingRequests) {
                pendingRequest.deliverError(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
            }
            pendingRequests.clear();
        }
    }

    /**
     * Submits an authorized request.  If the token is expired it will be refreshed before the request
     * is submitted.
     */
    public synchronized void enqueueAuthorized(final BaseRequest request, final Context context){
        final Token token = SessionManager.getToken();
        if (token == null){
            request.deliverError(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
        } else if (token.needsRefresh() && isTokenRefreshing()){
            AppLog.debug("Queueing request: %s", request.getUrl());
            pendingRequests.add(request);
        } else {
            ensureValidToken(new Response.Listener<AccessToken>() {
                @Override
                public void onResponse(AccessToken response) {
                    loginInProgress = false;
                    // Covers both a cached token and a freshly refreshed one.
                    request.addHeader("Authorization", "Bearer " + response.getAccessToken());
                    requestQueue.add(request);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On refresh failure the session token is checked again; if it is present and
                    // no longer stale, the request is still sent with it.
                    Token currentToken = SessionManager.getToken();
                    if (currentToken != null && !currentToken.needsRefresh()){
                        request.addHeader("Authorization", "Bearer " + currentToken.getAccessToken());
                        requestQueue.add(request);
                    } else {
                        // With a connection, a failed refresh means an expired session: the event
                        // is tracked, the session is logged out and the request gets a 401.
                        // Offline, the original error is passed on and the session kept.
                        if(NetworkUtils.isNetworkConnected(context)){
                            Map<String, String> extras = new HashMap<>();
                            extras.put("Action", "TokenExpired");
                            AnalyticsTracker.getInstance().trackEvent("Auth", extras);
                            AppLog.debug("Token received from refresh call is null, user must log out.");
                            SessionManager.logout();
                            request.deliverError(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
                        } else {
                            request.deliverError(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Goes through the authorized path with no body, so it also waits for or triggers a token
     * refresh and gets a bearer header.
     */
    public <T> JsonRequest<T> sendRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        return sendAuthorizedRequest(method, url, clazz, headers, null, successListener, errorListener);
    }

    public <T> JsonRequest<T> sendAuthorizedRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Object body, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        JsonRequest<T> request = buildRequest(method, url, clazz, headers, body, successListener, errorListener);
        // The application context, not a caller's, is used for the connectivity check on refresh
        // failure.
        enqueueAuthorized(request, appContext);
        return request;

    }

    /**
     * Wraps the requestQueue.add() method
     */
    public <T> JsonRequest<T> queueRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Object body, Response.Listener<T> successListener, Response.ErrorListener errorListener){
        // Sent at once with no Authorization header and no token check; ensureValidToken uses it
        // for the refresh call itself.
        JsonRequest<T> request = buildRequest(method, url, clazz, headers, body, successListener, errorListener);
        requestQueue.add(request);
        return request;
    }

    /**
     * Builds a request.
     */
    public <T> JsonRequest<T> buildRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Object body, Response.Listener<T> successListener, Response.ErrorListener errorListener){
        // Only a null body means no request body; any other object is serialized by Gson, so an
        // empty String becomes the two-character JSON string literal with quotes.
        String requestString = body == null ? null : getGson().toJson(body);
        return new JsonRequest<>(method, url, clazz, headers, requestString, successListener, errorListener);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public RequestQueue getImageRequestQueue(){
        // The image queue is built on first call, with the image socket factory.
        if (this.imageRequestQueue == null){
            initImageRequestQueue(appContext);
        }
        return imageRequestQueue;
    }

    public ImageLoader getImageLoader(){
        if (imageLoader == null){
            initImageLoader();
        }
        return imageLoader;
    }

    @Override
    public boolean isTokenRefreshing() {
        return tokenRefreshing.get();
    }

    @Override
    public void addTokenCallback(TaskCallback callback) {
        // Registering the same callback twice leaves one entry, so it gets one notification per
        // flush.
        if (!tokenCallbacks.contains(callback)){
            tokenCallbacks.add(callback);
        }
    }
}
