package com.galrelor.android.util.api.service.client;

import com.android.volley.Response;
import com.galrelor.android.util.api.request.BaseRequest;

/** A request of a client API, sent through its {@link RequestManager}. */
public abstract class Request2<T> extends BaseRequest<T> {

    public Request2(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
