/*
 * Loads one gym's details, parses them with GymInfoParser, stamps the gym id on the result and
 * stores it in the given GymSessionManager before the listener is called.
 */
package com.weldaza.fma.network.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.GymInfoParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.GymSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GymInfoRequest extends BaseRequest<GymInfo> {

    private String gymId;
    /**
     * Receives the parsed GymInfo from toGymInfo; it must not be null, or parsing ends in an
     * exception.
     */
    private GymSessionManager callback;

    public GymInfoRequest(String gymId, GymSessionManager callback,
                          Response.Listener<GymInfo> listener,
                          Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildUrl(gymId), listener, errorListener);
        this.callback = callback;
        this.gymId = gymId;
    }

    @Override
    protected GymInfo parseBody(String body) throws JSONException {
        return toGymInfo(body);
    }

    private static String buildUrl(String gymId) {
        return withBaseUrl(ApiUrls.gymUrl(gymId));
    }

    protected GymInfo toGymInfo(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        GymInfoParser parser = GymInfoParser.getInstance();
        // GymInfoParser returns a non-null GymInfo for any non-null root, so the id can be set
        // without a null check.
        GymInfo gymInfo = parser.parse(root);
        // The id comes from the request, not from the response body.
        gymInfo.setGymId(gymId);
        // Volley runs parseNetworkResponse on its network dispatcher thread, so the session
        // manager is updated there, before the listener receives the same object.
        callback.setGymInfo(gymInfo);
        return gymInfo;
    }
}
