/*
 * Reads the user record nested under "entity" into a PKVEntity, setting only fields whose keys are
 * present and non-null; one shared instance is handed out by getInstance.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVEntity;

import org.json.JSONObject;

public class EntityParser implements JsonParser<PKVEntity> {
	
	private static EntityParser parser = new EntityParser();
	
	@Override
    public PKVEntity parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static EntityParser getInstance() {
		return parser;
	}
	
	public PKVEntity parse(JSONObject json) {
		PKVEntity entity = null;
		// Yields null when the object is null or has no "entity" key; the parameter is then
		// rebound to the inner object, so every later lookup reads inside it.
		if(json!=null && !json.isNull("entity")) {
			json = json.optJSONObject("entity");
			
			entity = new PKVEntity();
			
			if(!json.isNull("status"))
				entity.setStatus(json.optString("status"));
			
			if(!json.isNull("first_name"))
				entity.setFirstName(json.optString("first_name"));
			
			if(!json.isNull("last_name"))
				entity.setLastName(json.optString("last_name"));
			
			// optInt gives 0 for a value it cannot read as a number, so a non-numeric id, location
			// or balance becomes 0 instead of staying unset.
			if(!json.isNull("user_id"))
				entity.setUserId(json.optInt("user_id"));
			
			if(!json.isNull("last_location"))
				entity.setLastLocation(json.optInt("last_location"));
			
			if(!json.isNull("balance"))
				entity.setBalance(json.optInt("balance"));
			
			if(!json.isNull("email"))
				entity.setEmail(json.optString("email"));
		}
		
		return entity;
	}

}
