/*
 * Converts a get-vouchers response into a PKVGetVouchersResponse holding the status, link strings,
 * error codes and the vouchers under "expanded". Each voucher object goes to the shared
 * VoucherParser, so voucher fields are decoded there and not here.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVVoucher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVouchersResponseParser implements JsonParser<PKVGetVouchersResponse> {
	
	private static GetVouchersResponseParser parser = new GetVouchersResponseParser();
	
	@Override
    public PKVGetVouchersResponse parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static GetVouchersResponseParser getInstance() {
		return parser;
	}
	
	public PKVGetVouchersResponse parse(JSONObject json) {
		PKVGetVouchersResponse response = null;
		if(json!=null) {
			response = new PKVGetVouchersResponse();
			
			if(!json.isNull("status"))
				response.setStatus(json.optString("status"));
			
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
			
			// "expanded" is read as an object keyed per voucher; the keys are dropped and only the
			// values are parsed, in whatever order keys() yields them.
			if(!json.isNull("expanded")) {
				List<PKVVoucher> vouchers = new ArrayList<PKVVoucher>();
				JSONObject jsonObject = json.optJSONObject("expanded");
				// If "expanded" holds something other than an object, optJSONObject gives null and
				// the response receives an empty list rather than null.
				if(jsonObject!=null) {
					Iterator<String> iter = jsonObject.keys();
				    while (iter.hasNext()) {
				    	String key = iter.next();
				    	JSONObject jsonItem = jsonObject.optJSONObject(key);
				    	vouchers.add(VoucherParser.getInstance().parse(jsonItem));
				    }
				}
				response.setExpanded(vouchers);
			}
		}
		
		return response;
	}

}
