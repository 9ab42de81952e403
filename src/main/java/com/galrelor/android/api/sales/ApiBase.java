/*
 * Holds process-wide static state (application, request queue, client config) that every request
 * submission in this package reads. configure stores the three values and registers three
 * deserializers through a GsonHelper builder. enqueue and enqueueWrapper each fetch a
 * RequestManager built from those statics, so until configure runs they pass null fields through.
 */
package com.galrelor.android.api.sales;

import android.annotation.SuppressLint;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.galrelor.domain.deserializer.CartStateDeserializer;
import com.galrelor.android.api.sales.model.deserializer.FilterSegmentTypeAdapter;
import com.galrelor.android.api.sales.model.deserializer.ServiceCategoryTypeDeserializer;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.cart.CartState;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.api.request.oauth.ClientConfig;
import com.galrelor.android.util.api.service.client.Request2;
import com.galrelor.android.util.api.service.client.RequestManager;
import com.galrelor.android.util.api.service.oauth.RequestWrapper;

abstract public class ApiBase {
    @SuppressLint("StaticFieldLeak")
    static Application application;
    @SuppressLint("StaticFieldLeak")
    protected static ApiBase defaultApi = new SalesApi();

    protected static RequestQueue requestQueue;
    protected static ClientConfig clientConfig;

    protected static void configure(Application application, RequestQueue requestQueue, ClientConfig clientConfig) {
        ApiBase.application = application;
        ApiBase.clientConfig = clientConfig;
        ApiBase.requestQueue = requestQueue;

        // The built result is not kept here; only the registrations made on the builder take
        // effect.
        GsonHelper
                .newBuilder()
                .registerTypeAdapter(CartState.class, new CartStateDeserializer())
                .registerTypeAdapter(CServiceCategoryType.class, new ServiceCategoryTypeDeserializer())
                .registerTypeAdapter(ODataFilters.FilterSegment.class, new FilterSegmentTypeAdapter())
                .build();
    }

    public static Application getApplication() {
        return application;
    }

    protected static RequestManager getRequestManager() {
        // A queue supplied to configure is handed on; with none, the overload without a queue is
        // used instead.
        if (requestQueue != null) {
            return RequestManager.getInstance(clientConfig, requestQueue, application);
        } else {
            return RequestManager.getInstance(clientConfig, application);
        }
    }

    public static void enqueue(Request2 request) {
        getRequestManager().add(request);
    }

    /**
     * Same path as enqueue, for a RequestWrapper rather than a Request2.
     */
    public static void enqueueWrapper(RequestWrapper requestWrapper) {
        getRequestManager().add(requestWrapper);
    }
}
