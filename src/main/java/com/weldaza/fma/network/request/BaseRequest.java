/*
 * Base class for every Volley request in this package. Subclasses pass a method, a URL built with
 * buildUrl or withBaseUrl, and listeners to the constructor, and implement parseBody. Volley then
 * calls parseNetworkResponse, which decodes the body, calls parseBody and wraps the result, and
 * deliverResponse passes it to the listener. enqueue adds the request to the shared queue from
 * ApiProvider.
 */
package com.weldaza.fma.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.connect.utils.ApiConfig;
import com.galrelor.data.api.request.ApiProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

import app.logging.AppLog;

public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Receives parsed results; may be null, in which case a successful result is dropped.
     */
    private Response.Listener<T> listener;

    public BaseRequest(int method, String url,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * For example, path "/gyms" with {gym_id=7} becomes "/gyms?gym_id=7&"; a trailing '&' is
     * always left, and with a HashMap the order of parameters is not fixed.
     */
    private static String appendQuery(String str, Map<String, String> values) {
        // A null or empty map returns the URL unchanged, without a '?'.
        if (values == null || values.size() == 0)
            return str;
        StringBuilder buffer = new StringBuilder();
        buffer.append(str)
                .append('?');
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String value = "";
            try {
                // Only values are URL-encoded; keys are appended as given. If encoding fails, the
                // value stays the empty string, so the key is still sent as "key=".
                value = URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLog.error("Caught UnsupportedEncodingException");
            }
            buffer
                    .append(entry.getKey())
                    .append('=')
                    .append(value)
                    .append('&');
        }
        return buffer.toString();
    }

    protected static String buildUrl(String path, Map<String, String> query) {
        // The base URL is read from ApiConfig each time a URL is built, so changes there affect
        // only requests built afterwards.
        return appendQuery(ApiConfig.getInstance().baseUrl + path, query);
    }

    protected static String withBaseUrl(String path) {
        return ApiConfig.getInstance().baseUrl + path;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Every request sends ApiConfig's default headers; subclasses add none of their own here.
        return ApiConfig.getDefaultHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        AppLog.error(toString());
        AppLog.error("error=%s", volleyError.getMessage());
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        AppLog.log(toString());
        try {
            // The charset comes from the Content-Type header; Volley's parseCharset falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            AppLog.log("Response = \n%s", jsonString);
            // The parsed object is paired with a cache entry derived from the response headers.
            return Response.success(parseBody(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            AppLog.error("Failed to parse response");
            // Both a JSON failure in parseBody and a charset failure reach the error listener as a
            // ParseError; subclasses turn other failures into JSONException so that they end up
            // here too.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null)
            listener.onResponse(response);
    }

    /**
     * Runs from parseNetworkResponse; a thrown JSONException becomes a ParseError.
     */
    protected abstract T parseBody(String body) throws JSONException;

    public void enqueue() {
        ApiProvider.getInstance().getRequestQueue().add(this);
    }
}
