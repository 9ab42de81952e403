/*
 * Sends an authorized GET to the PerkVille balance path for the given organization id and parses
 * the JSON reply into a GetBalanceResponse with BalanceParser.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.BalanceParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.GetBalanceResponse;

import org.json.JSONObject;

public class GetBalanceRequest extends PerkVilleRequest<GetBalanceResponse> {

    public GetBalanceRequest(String username, String apiTokenBearer, Response.Listener<GetBalanceResponse> response, Response.ErrorListener error) {
        super(Request.Method.GET, buildUrl(username), response, error, apiTokenBearer);
    }
    
    /**
     * Static so it can be called in the super arguments; the username parameter fills the
     * organization id slot of the path.
     */
    private static String buildUrl(String samOrgId) {
        return withBaseUrl(ApiUrls.balanceUrl(samOrgId));
    }

    @Override
    protected GetBalanceResponse parseBody(JSONObject obj) {
        return parseBalance(obj);
    }

    protected GetBalanceResponse parseBalance(JSONObject obj) {
        return BalanceParser.getInstance().parse(obj);
    }
}
