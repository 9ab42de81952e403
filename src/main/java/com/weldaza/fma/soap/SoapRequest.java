/*
 * Base for Volley POST requests that send a SOAP XML body built by a subclass and turn the XML
 * reply into a response object. The constructor captures the current contact session and the
 * request data, and getBody hands both to buildRequestBody; getHeaders adds the SOAPAction from
 * getSoapAction. On a reply, parseNetworkResponse reads the XML with the subclass parser, and
 * checkResponse turns error replies into ApiException, which is then reported as a ParseError.
 * Success and error delivery are both dropped once the request is canceled, and execute queues the
 * request through ApiProvider's authorized queue.
 */
package com.weldaza.fma.soap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.Application;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.xml.parsers.ResponseReader;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.data.api.request.ApiProvider;
import app.logging.AppLog;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Base class for all SOAP requests, executed through Volley.
 *
 * @param <P>           Type of request data entity
 * @param <R>           Type of response
 */
public abstract class SoapRequest<P, R extends BaseMindBodyResponse> extends BaseRequest {

    /**
     * May be null; deliverSuccess checks for that before calling it.
     */
    private Response.Listener<R> successListener;

    private P requestData;

    /**
     * Taken once at construction, so a later contact change does not affect this request's body.
     */
    protected ContactInfo2 session;

    /**
     * False by default, so only error code "9999" marks a failure until a subclass calls
     * setCheckSuccess(true).
     */
    private boolean checkSuccess;

    /**
     * Create a new request.
     *
     * @param endpoint
     *      SOAP web service endpoint
     */
    public SoapRequest(final String endpoint, final P data,
                       final Response.ErrorListener errorListener,
                       final Response.Listener<R> successListener) {
        super(Request.Method.POST, ApiUrls.getInstance().baseUrl + endpoint, errorListener);

        this.successListener = successListener;
        this.checkSuccess = false;
        this.session = Application.getInstance().getContact();

        this.requestData = data;

        // 30 second timeout and zero retries, so a failed POST is not sent again.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = ApiUrls.getDefaultHeaders();
        headers.put("SOAPAction", getSoapAction());
        ApiUrls.appendHeaders(headers);
        AppLog.log("Request Headers = \n%1$s", headers);

        return headers;
    }

    protected abstract String getSoapAction();

    protected abstract ResponseParser<R> createParser();

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // The body is rebuilt on every call; getCacheKey also calls getBody, so buildRequestBody
        // runs more than once per request.
        String str = buildRequestBody(session, requestData);

        if (str != null) {
            try {
                return str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLog.log(e, "Error while parsing the request body");
            }
        }
        // A null body from the subclass, or a failed UTF-8 encode, falls back to BaseRequest's
        // body.
        return super.getBody();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {

        return super.parseNetworkError(error);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        AppLog.log(toString());
        R result;
        // Set before parsing, so it stays true even when parsing fails.
        responseReceived = true;

        try {
            // The charset comes from the Content-Type header, and Volley uses ISO-8859-1 when none
            // is given.
            String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            AppLog.log("Response = \n%1$s", responseStr);

            StringReader sr = new StringReader(responseStr);
            ResponseParser<R> parser = createParser();

            // Parsing starts at the element named by the parser's root element name.
            result = ResponseReader.readElement(sr, parser.getRootElementName(), parser);

            checkResponse(result);
        } catch (ApiException e) {
            int statusCode;
            try {
                // A numeric code such as "500" becomes the status of a rebuilt NetworkResponse
                // that keeps the original body, so error listeners see that status. A null or
                // non-numeric code such as "StudioPlatform.UnexpectedServerResponse" throws here
                // and wraps the exception instead.
                statusCode = Integer.valueOf(e.getErrorCode());
            } catch (NumberFormatException nfe) {
                return Response.error(new ParseError(e));
            }
            NetworkResponse networkResponse = new NetworkResponse(statusCode,
                    response.data, response.notModified, response.networkTimeMs, response.allHeaders);
            return Response.error(new ParseError(networkResponse));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

        // Cache headers are still parsed, although caching was turned off in the constructor.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected abstract String buildRequestBody(ContactInfo2 session, P data);

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public String getCacheKey() {
        // If building the body fails, the key falls back to an empty body.
        String request_body = "";
        try {
            byte[] body = getBody();
            request_body = new String(body, "UTF-8");
            AppLog.log("SOAP Request = \n%1$s", request_body);
        } catch (AuthFailureError | UnsupportedEncodingException e) {
            AppLog.log(e, "Error while parsing the request body");
        }

        // Two requests with the same action and identical body text get the same key.
        return getSoapAction() + "/" + request_body.hashCode();
    }

    @Override
    public void deliverError(VolleyError error) {
        if (!isCanceled()) {
            super.deliverError(error);
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // Unchecked cast that depends on parseNetworkResponse returning an R.
        deliverSuccess((R) response);
    }

    protected void deliverSuccess(R response) {
        if (successListener != null && !isCanceled()) {
            successListener.onResponse(response);
        }
    }

    /**
     * A null result is always an error. Otherwise, with checkSuccess false a reply with
     * isSuccess() false passes, while any reply with code "9999" fails whatever the flag.
     */
    private void checkResponse(R response) throws ApiException {
        boolean isError = false;
        String errorCode = null;
        String message = null;
        if (response == null) {
            isError = true;
            errorCode = "StudioPlatform.UnexpectedServerResponse";
            message = "Unexpected server response";
        } else {
            isError = (checkSuccess && !response.isSuccess())
                    || "9999".equals(response.getErrorCode());

            if (isError) {
                errorCode = response.getErrorCode();
                message = response.getMessage();
            }
        }

        if (isError) {
            // The code and message come from the reply, or from the fixed values set above when
            // the result was null.
            throw new ApiException(String.format("Error in response for action = %1$s", getSoapAction()), errorCode, message);
        }
    }

    protected void setCheckSuccess(boolean flag) {
        this.checkSuccess = flag;
    }

    public void execute() {
        // The application instance is passed as the context for the authorized queue.
        ApiProvider.getInstance().enqueueAuthorized(this, Application.getInstance());
    }

}
