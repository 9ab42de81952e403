package com.galrelor.android.util.api.service.client;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.android.util.api.request.oauth.ClientConfig;
import com.galrelor.android.util.api.service.oauth.AccessToken;
import com.galrelor.android.util.api.service.oauth.RequestWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the requests of one API client. Once a token source is added, every request carries its
 * valid access token as a bearer; a request whose token cannot be had fails with that error.
 */
public class RequestManager {
    private static final Map<String, RequestManager> instances = new HashMap<>();

    private final RequestQueue requestQueue;
    private RequestWrapper tokenSource;

    private RequestManager(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public static synchronized RequestManager getInstance(ClientConfig config, RequestQueue requestQueue, Application application) {
        RequestManager manager = instances.get(config.getCacheKey());
        if (manager == null) {
            manager = new RequestManager(requestQueue != null ? requestQueue : Volley.newRequestQueue(application));
            instances.put(config.getCacheKey(), manager);
        }
        return manager;
    }

    public static RequestManager getInstance(ClientConfig config, Application application) {
        return getInstance(config, null, application);
    }

    /** Sets the source of the access token that the requests added from now on carry. */
    public void add(RequestWrapper tokenSource) {
        this.tokenSource = tokenSource;
    }

    public void add(final BaseRequest<?> request) {
        if (tokenSource == null) {
            requestQueue.add(request);
            return;
        }
        tokenSource.ensureValidToken(new Response.Listener<AccessToken>() {
            @Override
            public void onResponse(AccessToken token) {
                request.addHeader("Authorization", "Bearer " + token.getAccessToken());
                requestQueue.add(request);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.deliverError(error);
            }
        });
    }
}
