/*
 * Sends an authorized POST to the PerkVille addClient path for the given organization id and turns
 * the JSON reply into a PKVAddClientResponse via AddClientResponseParser.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.AddClientResponseParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.PKVAddClientResponse;

import org.json.JSONObject;

public class AddClientRequest extends PerkVilleRequest<PKVAddClientResponse> {

    public AddClientRequest(String username, String apiTokenBearer, Response.Listener<PKVAddClientResponse> response, Response.ErrorListener error) {
        super(Request.Method.POST, buildUrl(username), response, error, apiTokenBearer);
    }
    
    /**
     * Static because it runs inside the super call, before the object exists; the username
     * argument is used as the organization id in the path.
     */
    private static String buildUrl(String samOrgId) {
        return withBaseUrl(ApiUrls.addClientUrl(samOrgId));
    }

    @Override
    protected PKVAddClientResponse parseBody(JSONObject obj) {
        return parseAddClient(obj);
    }

    protected PKVAddClientResponse parseAddClient(JSONObject obj) {
        return AddClientResponseParser.getInstance().parse(obj);
    }
}
