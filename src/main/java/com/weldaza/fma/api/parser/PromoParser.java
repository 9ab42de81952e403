/*
 * Builds a Promo from the object nested under "promo", copying only fields that are present and
 * not JSON null. It also builds a list from "promos" through JsonUtils.parseList, which is given
 * the shared instance whose parseJson leads back to parsePromo.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class PromoParser implements JsonParser {

	private static PromoParser instance = new PromoParser();
	
	@Override
	public Object parseJson(JSONObject obj) {
		return parsePromo(obj);
	}
	
	public static PromoParser getInstance() {
		return instance;
	}
	
	public Promo parsePromo(JSONObject obj){
		if(obj!= null && !obj.isNull("promo")) {
			JSONObject promoJson = obj.optJSONObject("promo");
			if (promoJson != null) {
				Promo promo = new Promo();
				// isNull is true both for a missing key and for JSON null, so either case leaves
				// that Promo field unset.
				if (!promoJson.isNull("title")) promo.setTitle(promoJson.optString("title"));
				if (!promoJson.isNull("full_url")) promo.setUrl(promoJson.optString("full_url"));
				if (!promoJson.isNull("url_link")) promo.setLink(promoJson.optString("url_link"));
				if (!promoJson.isNull("flurry_key")) promo.setFlurryIdentifier(promoJson.optString("flurry_key"));
				return promo;
			}
		}
		return null;
	}
	
	public List<Promo> parsePromos(JSONObject obj) {
		return obj != null && !obj.isNull("promos") ? 
				JsonUtils.parseList(obj.opt("promos"), getInstance()) : null;
	}
}
