/*
 * Reads Gym records that arrive wrapped as {"Gym": {...}}, copying location, naming and identifier
 * fields. parseList passes this parser to JsonUtils so that a whole array of wrapped gyms becomes
 * a list, which is how InitRequest reads the gym list.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * This class parses Gym objects from JSON.
 */
public class GymParser implements JsonParser {

	private static GymParser instance = new GymParser();
	
	public static GymParser getInstance() {
		return instance;
	}
	
	@Override
	public Object parseJson(JSONObject root) {
		return parse(root);
	}

	public Gym parse(JSONObject root) {
		Gym gym = null;
		// Returns null unless root exists and holds a non-null "Gym" value that is an object; a
		// bare gym object without the wrapper also gives null.
		if (root != null && !root.isNull("Gym")) {
			JSONObject gymJSON = root.optJSONObject("Gym");
			if (gymJSON != null) {
				gym = new Gym();
				if (!gymJSON.isNull("city")) {
					gym.setCity(gymJSON.optString("city"));
				}
				if (!gymJSON.isNull("country")) {
					gym.setCountry(gymJSON.optString("country"));
				}
				if (!gymJSON.isNull("id")) {
					// The gym id is kept as a string, while site_id and location_id below are read
					// as ints.
					gym.setId(gymJSON.optString("id"));
				}
				if (!gymJSON.isNull("name")) {
					gym.setName(gymJSON.optString("name"));
				}
				if (!gymJSON.isNull("state")) {
					gym.setState(gymJSON.optString("state"));
				}
				if (!gymJSON.isNull("studio")) {
					gym.setStudio(gymJSON.optString("studio"));
				}
                if (!gymJSON.isNull("site_id")) {
                    // optInt gives 0 for a value that is not numeric, so a site_id of "abc" is
                    // stored as 0.
                    gym.setStudioID(gymJSON.optInt("site_id"));
                }
                if (!gymJSON.isNull("location_id")) {
                    gym.setLocationID(gymJSON.optInt("location_id"));
                }
			}
		}
		return gym;
	}

	public List<Gym> parseList(Object arrayObject) {
		return JsonUtils.parseList(arrayObject, instance);
	}

}
