/*
 * Parses a redeem-points response into PKVRedeemPointsResponse holding the status, link strings,
 * error codes, redeemed vouchers and remaining point balance, or returns null for a null object.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.model.PKVVoucher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemPointsResponseParser implements JsonParser<PKVRedeemPointsResponse> {
	
	private static RedeemPointsResponseParser parser = new RedeemPointsResponseParser();
	
	@Override
    public PKVRedeemPointsResponse parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static RedeemPointsResponseParser getInstance() {
		return parser;
	}
	
	public PKVRedeemPointsResponse parse(JSONObject json) {
		PKVRedeemPointsResponse response = null;
		if(json!=null) {
			response = new PKVRedeemPointsResponse();

			
			if(!json.isNull("status"))
				response.setStatus(json.optString("status"));
			
			// Each element is taken through optString, so a numeric link entry becomes its text
			// form.
			if(!json.isNull("links")) {
				JSONArray jsonArray = json.optJSONArray("links");
				ArrayList<String> stringArrayList = new ArrayList<String>(jsonArray.length());
				for(int i = 0; i < jsonArray.length(); i++) {
					String link = jsonArray.optString(i);
					stringArrayList.add(link);
				}
				response.setLinks(stringArrayList);
			}
			
			if(!json.isNull("error_codes"))
				response.setErrors(ErrorCodeParser.getInstance().parseErrorCodes(json));
			
			// Unlike the get-vouchers parser, the raw "expanded" value goes unchanged to
			// VoucherParser.parseList, which leaves its shape to JsonUtils.parseList.
			if(!json.isNull("expanded")) {
				Object obj = json.opt("expanded");
				List<PKVVoucher> vouchers = VoucherParser.getInstance().parseList(obj);
				response.setExpanded(vouchers);
			}
			
			// A balance that optInt cannot read as a number is stored as 0.
			if(!json.isNull("balance")) 
				response.setBalance(json.optInt("balance"));
		}
		
		return response;
	}

}
