/*
 * Sends an authorized POST to the PerkVille redeem path for an organization id with the chosen
 * perk as the "perkId" parameter, and parses the reply into a PKVRedeemPointsResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.RedeemPointsResponseParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.PKVRedeemPointsResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedeemPointsRequest extends PerkVilleRequest<PKVRedeemPointsResponse> {

    public RedeemPointsRequest(String samOrgId, String apiTokenBearer, String perkId, Response.Listener<PKVRedeemPointsResponse> response, Response.ErrorListener error) {
        super(Request.Method.POST, buildUrl(samOrgId), response, error, apiTokenBearer);
        Map<String, String> params = new HashMap<>();
        // perkId is already a String; String.valueOf here resolves to the Object overload, so a
        // null perkId is sent as the text "null" instead of as a null map value.
        params.put("perkId", String.valueOf(perkId));
        setParams(params);
    }
    
    private static String buildUrl(String samOrgId) {
        return withBaseUrl(ApiUrls.redeemUrl(samOrgId));
    }

    @Override
    protected PKVRedeemPointsResponse parseBody(JSONObject obj) {
        return parseRedeem(obj);
    }

    protected PKVRedeemPointsResponse parseRedeem(JSONObject obj) {
        return RedeemPointsResponseParser.getInstance().parse(obj);
    }
}
