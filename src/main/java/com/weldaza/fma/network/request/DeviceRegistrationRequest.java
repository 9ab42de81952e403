/*
 * Sends a GET with the gym id and device id as query parameters to the path from
 * ApiUrls.gcmUnregisterUrl and reports the server's "success" flag as a Boolean.
 */
package com.weldaza.fma.network.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationRequest extends BaseRequest<Boolean> {

    public DeviceRegistrationRequest(String gymId, String deviceId,
                                     Response.Listener<Boolean> listener,
                                     Response.ErrorListener errorListener) {
        super(Request.Method.GET,
                buildUrl(gymId, deviceId),
                listener,
                errorListener);
    }

    private static String buildUrl(String gymId, String deviceId) {
        // Both ids go in as query parameters, so BaseRequest URL-encodes them; a null id fails to
        // encode and is sent as an empty value.
        Map<String, String> query = new HashMap<>();
        query.put("gym_id", gymId);
        query.put("device_id", deviceId);
        // Calls BaseRequest's two-argument buildUrl, which adds the base URL and the query string.
        return buildUrl(ApiUrls.gcmUnregisterUrl(), query);
    }

    @Override
    protected Boolean parseBody(String body) throws JSONException {
        return parseSuccess(body);
    }

    protected Boolean parseSuccess(String body) throws JSONException {
        // A body that is not a JSON object throws JSONException here, which BaseRequest reports as
        // a ParseError.
        JSONObject root = new JSONObject(body);
        return JsonUtils.getBoolean(root, "success");
    }
}
