/*
 * Fetches, with an authorized GET, the vouchers of the organization whose id arrives as username,
 * and parses the JSON reply into a PKVGetVouchersResponse with GetVouchersResponseParser.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.GetVouchersResponseParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.PKVGetVouchersResponse;

import org.json.JSONObject;

public class GetVouchersRequest extends PerkVilleRequest<PKVGetVouchersResponse> {

    public GetVouchersRequest(String username, String apiTokenBearer, Response.Listener<PKVGetVouchersResponse> response, Response.ErrorListener error) {
        super(Request.Method.GET, buildUrl(username), response, error, apiTokenBearer);
    }
    
    /**
     * Static because it is evaluated in the super arguments; id 42 yields the base URL followed by
     * "/perkvilleApi/vouchers/42".
     */
    private static String buildUrl(String samOrgId) {
        return withBaseUrl(ApiUrls.vouchersUrl(samOrgId));
    }

    @Override
    protected PKVGetVouchersResponse parseBody(JSONObject obj) {
        return parseVouchers(obj);
    }

    protected PKVGetVouchersResponse parseVouchers(JSONObject obj) {
        return GetVouchersResponseParser.getInstance().parse(obj);
    }
}
