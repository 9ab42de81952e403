/*
 * Turns an add-client JSON response into a PKVAddClientResponse by copying the status, the links
 * array as strings and any error codes. One eagerly created instance is shared through
 * getInstance, and parseJson lets it serve wherever a generic JsonParser is expected.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVAddClientResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddClientResponseParser implements JsonParser<PKVAddClientResponse> {
	
	private static AddClientResponseParser parser = new AddClientResponseParser();
	
	@Override
    public PKVAddClientResponse parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static AddClientResponseParser getInstance() {
		return parser;
	}
	
	/**
	 * Returns null for a null object; a key that is absent or JSON null leaves its field unset
	 * rather than empty.
	 */
	public PKVAddClientResponse parse(JSONObject json) {
		PKVAddClientResponse addClientResponse = null;
		if(json!=null) {
			addClientResponse = new PKVAddClientResponse();
			
			if(!json.isNull("status"))
				addClientResponse.setStatus(json.optString("status"));
			
			if(!json.isNull("links")) {
				JSONArray jsonArray = json.optJSONArray("links");
				ArrayList<String> stringArrayList = new ArrayList<String>(jsonArray.length());
				for(int i = 0; i < jsonArray.length(); i++) {
					String link = jsonArray.optString(i);
					stringArrayList.add(link);
				}
				addClientResponse.setLinks(stringArrayList);
			}
			
			// The whole response is passed, not the array, because parseErrorCodes looks up
			// "error_codes" itself.
			if(!json.isNull("error_codes"))
				addClientResponse.setErrors(ErrorCodeParser.getInstance().parseErrorCodes(json));
			
		}
		
		return addClientResponse;
	}

}
