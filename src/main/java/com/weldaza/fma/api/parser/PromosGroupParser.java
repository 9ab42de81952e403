/*
 * Builds a PromosGroup from the object nested under "promos_group", setting only fields that are
 * present and not JSON null. It also builds a list from "promos_groups" through
 * JsonUtils.parseList with this parser.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class PromosGroupParser implements JsonParser {
	
	private static PromosGroupParser instance = new PromosGroupParser();
	
	@Override
	public Object parseJson(JSONObject obj) {
		return parsePromosGroup(obj);
	}
	
	public static PromosGroupParser getInstance() {
		return instance;
	}
	
	public PromosGroup parsePromosGroup(JSONObject obj){
		if(obj!= null && !obj.isNull("promos_group")) {
			JSONObject promosJson = obj.optJSONObject("promos_group");
			if (promosJson != null) {
				PromosGroup promosGroup = new PromosGroup();
				if (!promosJson.isNull("id")) promosGroup.setId(promosJson.optLong("id"));
				if (!promosJson.isNull("name")) promosGroup.setName(promosJson.optString("name"));
				if (!promosJson.isNull("icon")) promosGroup.setFontAwesomeIcon(Character.toChars(promosJson.optInt("icon"))[0]);
				return promosGroup;
			}
		}
		return null;
	}
	
	public List<PromosGroup> parsePromosGroups(JSONObject obj) {
		return obj != null && !obj.isNull("promos_groups") ? 
				JsonUtils.parseList(obj.opt("promos_groups"), this) : null;
	}
}
