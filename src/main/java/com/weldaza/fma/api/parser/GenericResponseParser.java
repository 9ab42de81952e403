/*
 * Reads the status and error codes of a simple response into a PKVGenericResponse, or returns null
 * for a null object; all other keys are ignored.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVGenericResponse;

import org.json.JSONObject;

public class GenericResponseParser implements JsonParser<PKVGenericResponse> {
	
	private static GenericResponseParser parser = new GenericResponseParser();
	
	@Override
    public PKVGenericResponse parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static GenericResponseParser getInstance() {
		return parser;
	}
	
	public PKVGenericResponse parse(JSONObject json) {
		PKVGenericResponse genericResponse = null;
		if(json!=null) {
			genericResponse = new PKVGenericResponse();
			
			if(!json.isNull("status"))
				genericResponse.setStatus(json.optString("status"));
			
			// An absent or JSON null "error_codes" leaves the error list unset, not empty.
			if(!json.isNull("error_codes"))
				genericResponse.setErrors(ErrorCodeParser.getInstance().parseErrorCodes(json));
			
		}
		
		return genericResponse;
	}

}
