/*
 * Fetches all gyms for a studio id, checks the reply with JsonUtils.validateResponse, parses the
 * array with GymParser and sums it up as an InitResponse whose status says whether there are no
 * gyms, exactly one or many.
 */
package com.weldaza.fma.network.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.GymParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.logging.AppLog;

public class InitRequest extends BaseRequest<InitResponse> {
    public InitRequest(String studioId,
                       Response.Listener<InitResponse> listener,
                       Response.ErrorListener errorListener) {
        super(Request.Method.GET,
                buildUrl(studioId),
                listener,
                errorListener);
    }

    private static String buildUrl(String studioId) {
        return withBaseUrl(ApiUrls.allGymsUrl(studioId));
    }

    @Override
    protected InitResponse parseBody(String body) throws JSONException {
        return toInitResponse(body);
    }

    protected InitResponse toInitResponse(String body) throws JSONException {
        // The body must be a JSON array; an object or other text throws JSONException here.
        JSONArray root = new JSONArray(body);
        try {
            JsonUtils.validateResponse(root);
        } catch (ApiException e) {
            AppLog.error("Got unexpected server response");
            // A failed validation is rethrown as JSONException, so the error listener gets a
            // ParseError rather than the ApiException.
            throw new JSONException("Invalid JSON");
        }
        InitResponse result = new InitResponse();
        GymParser gymParser = GymParser.getInstance();
        List<Gym> gymList = gymParser.parseList(root);
        InitResponse.Status status;
        if (gymList != null && !gymList.isEmpty()) {
            // The gym list is stored only when it is non-empty; otherwise gyms stay unset.
            result.setGyms((ArrayList<Gym>) gymList);
            // For example, one parsed gym gives HAS_EXACTLY_A_GYM, three give HAS_MANY_GYMS, and
            // an empty or null list gives NO_GYMS_AVAILABLE.
            if (gymList.size() == 1)
                status = InitResponse.Status.HAS_EXACTLY_A_GYM;
            else
                status = InitResponse.Status.HAS_MANY_GYMS;
        } else
            status = InitResponse.Status.NO_GYMS_AVAILABLE;
        result.setStatus(status);
        AppLog.log("init status = %s", status);
        return result;
    }
}
