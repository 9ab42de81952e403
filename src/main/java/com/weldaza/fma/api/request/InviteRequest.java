/*
 * Sends an authorized POST to the PerkVille invite path for an organization id, carrying the
 * invited email as the single parameter "referred_email", and parses the reply into a
 * PKVGenericResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.GenericResponseParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.PKVGenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteRequest extends PerkVilleRequest<PKVGenericResponse> {

    public InviteRequest(String username, String apiTokenBearer, String referredEmail, Response.Listener<PKVGenericResponse> response, Response.ErrorListener error) {
        super(Request.Method.POST, buildUrl(username), response, error, apiTokenBearer);
        // Parameters are set after super because setParams is an instance method; the new map
        // replaces the empty one the base constructor made and is what getParams returns.
        Map<String, String> params = new HashMap<>();
        params.put("referred_email", referredEmail);
        setParams(params);
    }
    
    private static String buildUrl(String samOrgId) {
        return withBaseUrl(ApiUrls.inviteUrl(samOrgId));
    }

    @Override
    protected PKVGenericResponse parseBody(JSONObject obj) {
        return parseGeneric(obj);
    }

    protected PKVGenericResponse parseGeneric(JSONObject obj) {
        return GenericResponseParser.getInstance().parse(obj);
    }
}
