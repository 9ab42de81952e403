package com.weldaza.fma.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.request.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple helper to manage asynchronous requests
 */
public class RequestManager {

    public interface RequestCallback {

        /**
         * Called when all requests are finished AND no cancel has been called nor an error occurred
         */
        void onAllFinished();

        /**
         * Called when an error occurs. All pending requests are cancelled afterwards.
         */
        void onError(VolleyError error);
    }

    private final List<Request> requests;
    private final List<Object> responses;

    private final AtomicInteger pendingCount = new AtomicInteger();
    private final AtomicBoolean active = new AtomicBoolean(true);

    private RetryPolicy retryPolicy = new DefaultRetryPolicy(
            30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    );

    private Response.ErrorListener errorListener;
    private Response.Listener successListener;

    private final RequestCallback callback;

    public RequestManager(RequestCallback callback) {
        this.callback = callback;
        this.requests = Collections.synchronizedList(new ArrayList<Request>());
        this.responses = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * A default ErrorListener to pass into all the requests
     * <p/>
     * When the error listener is called a flag is enabled to prevent future callbacks
     * in order to support cancelling all pending requests and ignoring the repeated
     * cancel errors
     */
    public synchronized Response.ErrorListener getErrorListener() {
        if (errorListener == null) {
            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (active.get()) {
                        callback.onError(error);
                        cancelAll();
                    }
                    active.set(false);
                }
            };
        }
        return errorListener;
    }

    /**
     * A default ResponseListener to monitor all the requests as they are finished
     */
    public synchronized Response.Listener getSuccessListener() {
        if (successListener == null) {
            successListener = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onRequestFinished();
                    responses.add(response);
                }
            };
        }
        return successListener;
    }

    /**
     * Sets the retry policy on the request and tracks it as pending
     */
    public void addRequest(BaseRequest request) {
        if (callback != null) {
            pendingCount.incrementAndGet();
            requests.add(request.setRetryPolicy(retryPolicy));
        }
    }

    public void onRequestFinished() {
        if (pendingCount.decrementAndGet() <= 0 &&
                active.get() && callback != null) {
            callback.onAllFinished();
        }
    }

    public synchronized void cancelAll() {
        for (Request r : requests) {
            if (!r.isCanceled()) {
                r.cancel();
            }
        }
        requests.clear();
        responses.clear();
        pendingCount.set(0);
        active.set(true);
    }

}
