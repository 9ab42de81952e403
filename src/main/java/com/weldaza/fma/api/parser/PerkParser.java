/*
 * Maps perk objects to Perk instances, singly through parse or in bulk through parsePerks, which
 * reads a "perks" object whose values are perk entries.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PerkParser implements JsonParser<Perk> {
	
	private static PerkParser parser = new PerkParser();
	
	@Override
    public Perk parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static PerkParser getInstance() {
		return parser;
	}
	
	public Perk parse(JSONObject json) {
		Perk perk = null;
		if(json!=null) {
			perk = new Perk();
			
			if(!json.isNull("perk_status"))
				perk.setStatus(json.optString("perk_status"));
			
			if(!json.isNull("perk_id"))
				perk.setId(json.optInt("perk_id"));
			
			if(!json.isNull("points"))
				perk.setPoints(json.optInt("points"));
			
			// optBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
			// anything else yields false.
			if(!json.isNull("can_connect"))
				perk.setCanConnect(json.optBoolean("can_connect"));
			
			if(!json.isNull("perk_title"))
				perk.setTitle(json.optString("perk_title"));
			
			if(!json.isNull("perk_type"))
				perk.setType(json.optString("perk_type"));
			
		}
		
		return perk;
	}
	
	/**
	 * Returns null when "perks" is absent or JSON null and an empty list for an empty object; keys
	 * are discarded and entries follow keys() order.
	 */
	public List<Perk> parsePerks(JSONObject json) {
		List<Perk> perkList = null;
		if(json!=null && !json.isNull("perks")) {
			JSONObject perkListJSON = json.optJSONObject("perks");
			Iterator<String> iter = perkListJSON.keys();
			perkList = new ArrayList<Perk>();
		    while (iter.hasNext()) {
		    	String key = iter.next();
		    	JSONObject jsonItem = perkListJSON.optJSONObject(key);
		    	Perk perk = parse(jsonItem);
		    	perkList.add(perk);
		    }
		}
		
		return perkList;
	}

}
