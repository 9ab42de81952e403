/*
 * Fetches a gym client's messages starting from minId and parses the JSON object body into a
 * GetAndroidMessagesResponse through MessagesParser.
 */
package com.weldaza.fma.network.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.MessagesParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.GetAndroidMessagesResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAndroidMessagesRequest extends BaseRequest<GetAndroidMessagesResponse> {

    public GetAndroidMessagesRequest(String gymId, String clientId, int minId,
            Response.Listener<GetAndroidMessagesResponse> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildUrl(gymId, clientId, minId), listener, errorListener);
    }

    @Override
    protected GetAndroidMessagesResponse parseBody(String body) throws JSONException {
        return toMessages(body);
    }

    private static String buildUrl(String gymId, String clientId, int minId) {
        // gymId, clientId and minId are handed to ApiUrls to place in the path; nothing is
        // URL-encoded here.
        return withBaseUrl(ApiUrls.androidMessagesUrl(gymId, clientId, minId));
    }

    protected GetAndroidMessagesResponse toMessages(String body) throws JSONException {
        // A body that is not a JSON object throws JSONException, which BaseRequest turns into a
        // ParseError.
        JSONObject root = new JSONObject(body);
        return MessagesParser.getInstance().parse(root);
    }
}
