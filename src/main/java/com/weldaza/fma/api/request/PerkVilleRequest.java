/*
 * Base for every PerkVille call: the constructor adds a bearer Authorization header and a
 * single-attempt timeout policy, getHeaders adds the shared default headers, and getParams returns
 * whatever map setParams last stored. When a reply arrives, parseNetworkResponse decodes the body,
 * builds a JSONObject and hands it to the subclass parseBody, and deliverResponse passes the
 * result to the listener. enqueue puts the request on the app-wide Volley queue.
 */
package com.weldaza.fma.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.connect.utils.ApiConfig;
import com.galrelor.data.api.request.ApiProvider;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.AppLog;

/**
 * <p>Talks with PerkVille, an external service.</p>
 */
public abstract class PerkVilleRequest<T> extends BaseRequest<T> {
    private static final long SHORT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    private static final long LONG_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);
    private Response.Listener<T> listener;
    private Map<String, String> params;

    public PerkVilleRequest(int method, String url, Response.Listener<T> response, Response.ErrorListener error, String apiTokenBearer) {
        super(method, url, error);
        this.params = new HashMap<>();
        this.listener = response;
        this.addHeader("Authorization", "Bearer " + apiTokenBearer);
        // Zero retries: the request is sent once and times out after 30000 ms without a reply, so
        // a POST such as a redemption is not repeated.
        setRetryPolicy(new DefaultRetryPolicy((int) 
                SHORT_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Default headers are merged after the base ones, so on a name clash the default value
        // wins.
        headers.putAll(ApiConfig.getDefaultHeaders());
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }


    /**
     * Joined as is, with no separator added; the ApiUrls paths begin with "/".
     */
    protected static String withBaseUrl(String discoveryAuthenticateUrl) {
        return ApiConfig.getInstance().baseUrl + discoveryAuthenticateUrl;
    }

    protected abstract T parseBody(JSONObject obj);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser takes the charset from Content-Type and defaults to ISO-8859-1; an
            // unknown charset throws and ends as a ParseError.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            AppLog.d("PerkVille Response = \n%1$s", body);
            return Response.success(parseBody(JSONObjectInstrumentation.init(body)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            AppLog.e("Failed to parse JSON");
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    public void enqueue() {
        ApiProvider.getInstance().getRequestQueue().add(this);
    }
}
