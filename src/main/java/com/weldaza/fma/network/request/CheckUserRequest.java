/*
 * Asks the server about a user for a site and client id and reads the reply into a CheckUser
 * through GsonHelper. The URL comes from ApiUrls.checkUserUrl with the shortCircuitResponses flag
 * passed through, and a reply that maps to null is replaced by a disabled user.
 */
package com.weldaza.fma.network.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.CheckUser;
import com.galrelor.android.util.GsonHelper;

import org.json.JSONException;

public class CheckUserRequest extends BaseRequest<CheckUser> {

    public CheckUserRequest(String siteId, String clientId, int shortCircuitResponses,
                            Response.Listener<CheckUser> listener,
                            Response.ErrorListener errorListener) {
        // buildUrl runs before super, so the URL is fixed when the request is created.
        super(Request.Method.GET, buildUrl(siteId, clientId, shortCircuitResponses), listener, errorListener);
    }

    @Override
    protected CheckUser parseBody(String body) throws JSONException {
        return toCheckUser(body);
    }

    /**
     * This private overload hides BaseRequest's buildUrl(path, query) only by signature; it adds
     * no query map and relies on ApiUrls to place the ids.
     */
    private static String buildUrl(String siteId, String clientId, int shortCircuitResponses) {
        return withBaseUrl(ApiUrls.checkUserUrl(siteId, clientId, shortCircuitResponses));
    }

    protected CheckUser toCheckUser(String body) throws JSONException {
        CheckUser checkUser = GsonHelper.fromJson(body, CheckUser.class);
        // An empty body yields a disabled user
        if (checkUser == null) {
            // Replacing null means the listener always gets a CheckUser, never null.
            checkUser = new CheckUser();
            checkUser.setEnabled(false);
        }
        return checkUser;
    }
}
