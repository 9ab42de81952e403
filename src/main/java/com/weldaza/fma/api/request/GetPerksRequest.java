/*
 * Fetches, with an authorized GET, the perks of the organization whose id is passed as username,
 * and parses the JSON reply into a PKVGetPerksResponse with PerksParser.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.PerksParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.PKVGetPerksResponse;

import org.json.JSONObject;

public class GetPerksRequest extends PerkVilleRequest<PKVGetPerksResponse> {

    public GetPerksRequest(String username, String apiTokenBearer, Response.Listener<PKVGetPerksResponse> response, Response.ErrorListener error) {
        super(Request.Method.GET, buildUrl(username), response, error, apiTokenBearer);
    }
    
    private static String buildUrl(String samOrgId) {
        return withBaseUrl(ApiUrls.perksUrl(samOrgId));
    }

    @Override
    protected PKVGetPerksResponse parseBody(JSONObject obj) {
        return parsePerks(obj);
    }

    /**
     * Reached through parseBody after the base class decodes the body; no parameters are set here,
     * so getParams stays empty.
     */
    protected PKVGetPerksResponse parsePerks(JSONObject obj) {
        return PerksParser.getInstance().parse(obj);
    }
}
