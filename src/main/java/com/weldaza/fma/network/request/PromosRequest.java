/*
 * Fetches the promos of a gym for a given time and parses the JSON object body into a list of
 * Promo through PromoParser.
 */
package com.weldaza.fma.network.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.api.parser.PromoParser;
import com.weldaza.fma.api.url.ApiUrls;
import com.weldaza.fma.model.Promo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromosRequest extends BaseRequest<List<Promo>> {

    public PromosRequest(String gymId, long currentTime,
                         Response.Listener<List<Promo>> listener,
                         Response.ErrorListener errorListener) {
        super(Request.Method.GET,
                buildUrl(gymId, currentTime),
                listener,
                errorListener);
    }

    private static String buildUrl(String gymId, long currentTime) {
        // currentTime is passed as is to ApiUrls.promosUrl, which puts it in the URL together with
        // the gym id.
        return withBaseUrl(ApiUrls.promosUrl(gymId, currentTime));
    }

    @Override
    protected List<Promo> parseBody(String body) throws JSONException {
        return toPromos(body);
    }

    protected List<Promo> toPromos(String body) throws JSONException {
        // The body must be a JSON object; otherwise JSONException is thrown and BaseRequest
        // reports a ParseError.
        JSONObject root = new JSONObject(body);
        // PromoParser receives the whole root object, not a promos array taken out of it.
        return PromoParser.getInstance().parsePromos(root);
    }
}
