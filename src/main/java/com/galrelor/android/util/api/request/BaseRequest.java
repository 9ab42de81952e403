/*
 * A Volley request base that sends each delivered result to a list of success listeners and each
 * error to a list of error listeners, rather than to Volley's single listener. The constructor's
 * listener joins the error list, and callers or subclasses add more through addSuccessListener and
 * addErrorListener. Headers set or added here replace Volley's own headers once present. It logs
 * the request when it is queued and logs the error body on failure, and cancel also cancels sub
 * requests registered through trackRequest, which are held only by weak references.
 */
package com.galrelor.android.util.api.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base implementation of volley {@link Request} that allows for multiple success/error listeners
 * and provides logging support
 *
 * @param <T> class type to be returned as a result of this request
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Sub requests are held weakly so this set never keeps them alive; cancel empties it.
     */
    private final Set<WeakReference<Request>> activeRequests;

    private final List<Response.Listener<T>> successListeners;

    private final List<Response.ErrorListener> errorListeners;

    private Map<String, String> headers;

    /**
     * Set once Volley hands back an error here, or a response in subclasses; protected so
     * subclasses can set it too.
     */
    protected boolean responseReceived;

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        this.activeRequests = new HashSet<>();
        this.successListeners = new ArrayList<>();
        this.errorListeners = new ArrayList<>();
        // addErrorListener skips null, so a null listener leaves the error list empty.
        addErrorListener(listener);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Once any header has been set or added, only that map is sent; otherwise Volley's own
        // result is used.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        responseReceived = true;
        // The body is decoded with the charset named in the response headers only when a network
        // response exists; otherwise the error itself is logged.
        if (volleyError != null && volleyError.networkResponse != null) {
            final NetworkResponse response = volleyError.networkResponse;
            try {
                Log.i("MBDataService", "ERR_RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data, HttpHeaderParser.parseCharset(response.headers)) + "::ERROR=" + volleyError.getMessage());
            } catch (UnsupportedEncodingException e) {
                // When the declared charset is unsupported, a non-empty body is logged with the
                // platform default charset, and an empty one logs only the exception's cause and
                // message.
                if (response.data != null && response.data.length > 0) {
                    Log.i("MBDataService", "ERR_RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data) + "::ERROR=" + e.getMessage());
                } else {
                    final String errorMessage;
                    if (e.getCause() != null) {
                        errorMessage = e.getCause().toString() + ":" + e.getMessage();
                    } else {
                        errorMessage = e.getMessage();
                    }

                    Log.i("MBDataService", "ERR_RESPONSE::STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=null::ERROR=" + errorMessage);
                }
            }
        } else {
            Log.i("MBDataService", "ERR_RESPONSE:: null response for " + getUrl() + "::ERROR=" + volleyError.toString() + "::" + volleyError.getMessage());
        }
        // Logging leaves the result alone; Volley's own parsing still decides the returned error.
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // Volley calls setRequestQueue when the request is added to a queue, so each request is
        // logged at enqueue time.
        Log.i("MBDataService", "REQUEST=" + getMethod() + "::" + this.getUrl() + "::HEADERS=" + (headers != null ? headers.toString() : ""));
        try {
            // A null body or an exception from getBody lands in the catch, so logging can never
            // stop the request from being queued.
            String body = new String(getBody());
            if (!TextUtils.isEmpty(body)) {
                // Line breaks are removed so the body logs on one line.
                Log.i("MBDataService", "BODY=" + (body.replace("\n", "").replace("\r", "")));
            }
        } catch (Exception e) {
            // body logging is best effort only
        }
        return super.setRequestQueue(requestQueue);
    }

    /** Cancels this request along with all tracked sub requests. */
    @Override
    public void cancel() {
        Log.i("MBDataService", "CANCELLED REQUEST=" + this.getUrl() + "::HEADERS=" + (headers != null ? headers.toString() : ""));
        // Cancelling this request first makes isCanceled true, so any trackRequest call from here
        // on cancels its sub request at once.
        super.cancel();
        for (WeakReference<Request> activeRequest : activeRequests) {
            Request request = activeRequest.get();
            // Entries whose request has already been garbage collected are skipped.
            if (request != null) {

                request.cancel();
            }
        }
        activeRequests.clear();
    }

    /** Call this from a core place to track sub requests in a session, allowing for bulk clean up */
    public void trackRequest(Request subRequest) {
        // A parent that is already cancelled cancels the sub request straight away instead of
        // tracking it.
        if (this.isCanceled()) {
            subRequest.cancel();
        } else {
            activeRequests.add(new WeakReference<Request>(subRequest));
        }
    }

    public void addHeader(String key, String value) {
        if (this.headers == null) {
            // The map is created on the first addHeader; after setHeaders, addHeader writes into
            // the caller's own map.
            headers = new ArrayMap<>();
        }
        headers.put(key, value);
    }

    @Override
    protected void deliverResponse(T response) {
        List<Response.Listener<T>> success;
        // Listeners are copied under the lock so callbacks run without holding it, and a listener
        // added during delivery doesn't join this round.
        synchronized (successListeners) {
            success = new ArrayList<>(successListeners);
        }
        for (Response.Listener<T> successListener : success) {
            successListener.onResponse(response);
        }
    }

    public void addSuccessListener(Response.Listener<T> successListener) {
        if (successListener != null) {
            synchronized (successListeners) {
                successListeners.add(successListener);
            }
        }
    }

    public void addErrorListener(Response.ErrorListener errorListener) {
        if (errorListener != null) {
            synchronized (errorListeners) {
                errorListeners.add(errorListener);
            }
        }
    }

    /**
     * Same copy-then-notify pattern as deliverResponse: each registered error listener gets the
     * same error, in registration order.
     */
    public void onErrorResponse(VolleyError error) {
        List<Response.ErrorListener> errors;
        synchronized (errorListeners) {
            errors = new ArrayList<>(errorListeners);
        }
        for (Response.ErrorListener errorListener : errors) {
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        }
    }

    @Override
    @Deprecated
    public Response.ErrorListener getErrorListener() {
        final Response.ErrorListener errorListener;
        // Only the first registered error listener is returned, which is the constructor's when
        // that one was non-null.
        if (errorListeners == null || errorListeners.isEmpty()) {
            errorListener = null;
        } else {
            errorListener = errorListeners.get(0);
        }
        return errorListener;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Sends Volley's error delivery to every registered error listener rather than the single
        // one Volley holds.
        onErrorResponse(error);
    }

}
