/*
 * A REST request that sends an optional string body as UTF-8 JSON and parses the response with
 * GsonHelper into the given response type, delivering through the base class's listener lists. A
 * null parse result becomes an error only when the response declares a non-JSON content type or a
 * body is required, meaning the type isn't Void and empty responses weren't allowed. Each request
 * is tried once with a 30 second timeout.
 */
package com.galrelor.android.util.api.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.api.error.NetworkResponseError;
import com.galrelor.android.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley wrapper implementation that handles connecting to servers via REST. Handles GSON deserialization
 * of the response to any class passed into the constructor.
 *
 * @param <T> class type to be returned as a result of this request
 */
public class JsonRequest<T> extends BaseRequest<T> implements Response.ErrorListener {
    private final String requestBody;
    private final Class<T> responseType;
    private boolean allowEmpty;

    public JsonRequest(int method, String url, Class<T> responseType, Map<String, String> headers, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        this(method, url, responseType, headers, null, successListener, errorListener);
    }

    public JsonRequest(int method, String url, Class<T> responseType, Map<String, String> headers, String requestBody, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // Null goes to the base constructor so the real error listener is added below through
        // addErrorListener.
        super(method, url, null);

        // A POST with no body gets an empty string, so getBody returns zero bytes instead of
        // falling back to super.getBody().
        if (method == Method.POST && requestBody == null) {
            requestBody = "";
        }

        this.responseType = responseType;
        this.requestBody = requestBody;
        setHeaders(headers);
        addSuccessListener(successListener);
        addErrorListener(errorListener);
        // 30000 ms timeout with 0 retries, so there is a single attempt and the backoff multiplier
        // has no effect.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (requestBody != null) {
            try {
                // If UTF-8 is unsupported, the failure is logged and the body falls back to
                // super.getBody().
                return requestBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Log.e(JsonRequest.class.getName(), "getBody", uee);
            }
        }
        return super.getBody();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        responseReceived = true;
        String rdata = null;
        int statusCode = response.statusCode;
        T typedObject = null;

        try {
            rdata = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            typedObject = GsonHelper.fromJson(rdata, responseType);
            // Example: a null result with Content-Type "text/html" is always an error; with
            // "application/json" and a Void type it succeeds with null; with any other type it
            // fails unless setAllowEmpty(true) was called.
            if (typedObject == null && (hasNonJsonContentType(response) || requiresBody())) {
                Log.e("MBDataService", "ERR_RESPONSE::" + response.statusCode + "::FROM=" + getUrl() + " :: Invalid null parsing of object from server");
                // Going through parseNetworkError logs the failure the same way as a network
                // error.
                return Response.error(parseNetworkError(new NetworkResponseError(response)));
            }
            // Line breaks are removed only for the log line; typedObject is already parsed.
            rdata = (TextUtils.isEmpty(rdata)) ? rdata : rdata.replace("\n", "").replace("\r", "");
            Log.i("MBDataService", "RESPONSE::STATUS=" + statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + rdata);

            return Response.success(typedObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            if (response.data != null && response.data.length > 0) {
                Log.i("MBDataService", "RESPONSE::STATUS=" + statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data) + "::ERROR=" + e.getMessage());
            } else {
                Log.i("MBDataService", "RESPONSE::STATUS=" + statusCode + "::FROM=" + getUrl() + " ::CONTENT=null::ERROR=" + e.getMessage());
            }
            // An unsupported charset turns into a ParseError after the raw bytes are logged.
            return Response.error(new ParseError(e));
        }
    }

    private boolean requiresBody() {
        // A Void response type or setAllowEmpty(true) makes a null parse result acceptable.
        return !allowEmpty && !Void.class.isAssignableFrom(responseType);
    }


    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    private boolean hasNonJsonContentType(NetworkResponse response) {
        // Only an exact "Content-Type" key is checked; when it is absent the response is treated
        // as JSON.
        return response.headers != null && response.headers.containsKey("Content-Type")
                && !response.headers.get("Content-Type").contains("application/json");
    }

    @Override
    public String getBodyContentType() {
        // The body is always declared as JSON, whatever getBody returns.
        return "application/json";
    }
}
