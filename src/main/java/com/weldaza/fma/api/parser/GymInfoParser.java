/*
 * Assembles a GymInfo from a gym details JSON object by handing each section to its own parser:
 * the nested contacts.contact object to ContactParser, settings to GymSettingsParser, promos
 * groups to PromosGroupParser and live_edit to LiveEditParser.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymInfo;

import org.json.JSONObject;

/**
 * This class parses GymInfo objects from JSON.
 */
public class GymInfoParser implements JsonParser {

	private static GymInfoParser instance = new GymInfoParser();

	public static GymInfoParser getInstance() {
		return instance;
	}

	@Override
	public Object parseJson(JSONObject root) {
		return parse(root);
	}

	public GymInfo parse(JSONObject root) {
		GymInfo gymInfo = null;
		if (root != null) {
			gymInfo = new GymInfo();
			if (!root.isNull("contacts")) {
				JSONObject contactJSON = root.optJSONObject("contacts");
				// The contact is two levels deep, under "contacts" then "contact"; if either level
				// is missing or not an object, the contact is left unset.
				if (contactJSON != null && !contactJSON.isNull("contact")) {
					JSONObject contactsContactJSON = contactJSON.optJSONObject("contact");
					gymInfo.setContact(ContactParser.getInstance().parse(contactsContactJSON));
				}
			}
			if (!root.isNull("settings")) {
				JSONObject settingsJSON = root.optJSONObject("settings");
				gymInfo.setSettings(GymSettingsParser.getInstance().parse(settingsJSON));
			}
			if (!root.isNull("promos_groups")) {
				// PromosGroupParser receives the whole root, not the "promos_groups" value.
				gymInfo.setPromosGroups(PromosGroupParser.getInstance().parsePromosGroups(root));
			}
			if (!root.isNull("live_edit")) {
				// optJSONObject gives null if live_edit is not an object; LiveEditParser then
				// returns an empty GymLiveEdit rather than null.
				JSONObject liveEditJSON = root.optJSONObject("live_edit");
				gymInfo.setLiveEdit(LiveEditParser.getInstance().parse(liveEditJSON));
			}
		}
		return gymInfo;
	}
}
