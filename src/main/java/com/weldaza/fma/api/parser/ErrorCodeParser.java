/*
 * Builds PKVErrorCode objects from message and code pairs, one at a time through parse or as a
 * list drawn from a response's "error_codes" value.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class ErrorCodeParser implements JsonParser<PKVErrorCode> {
	
	private static ErrorCodeParser parser = new ErrorCodeParser();
	
	@Override
    public PKVErrorCode parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static ErrorCodeParser getInstance() {
		return parser;
	}

	public PKVErrorCode parse(JSONObject json) {
		PKVErrorCode errorCode = null;
		if(json!=null) {
			errorCode = new PKVErrorCode();
			
			if(!json.isNull("message"))
				errorCode.setMessage(json.optString("message"));
			
			if(!json.isNull("code"))
				errorCode.setCode(json.optString("code"));
		}
		
		return errorCode;
	}
	
	/**
	 * Takes the enclosing response rather than the array; returns null when "error_codes" is
	 * absent or JSON null, otherwise passes the raw value and this parser to JsonUtils.parseList.
	 */
	public List<PKVErrorCode> parseErrorCodes(JSONObject json) {
		List<PKVErrorCode> result = null;
		if(json!=null && !json.isNull("error_codes"))
			result = JsonUtils.parseList(json.opt("error_codes"), ErrorCodeParser.getInstance());
		return result;
	}
	
}
