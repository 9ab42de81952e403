/*
 * Maps a perks response onto a PKVGetPerksResponse. It copies status and the links array, and
 * passes the "expanded" object to PerkParser, which builds the perks list. The shape matches
 * BalanceParser apart from the perks section.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVGetPerksResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerksParser implements JsonParser {

    private static PerksParser instance = new PerksParser();

    public static PerksParser getInstance() {
        return instance;
    }

    @Override
    public Object parseJson(JSONObject root) {
        return parse(root);
    }

    public PKVGetPerksResponse parse(JSONObject root) {

        PKVGetPerksResponse getPerksResponse;

        if (root != null) {

            getPerksResponse = new PKVGetPerksResponse();

            if (!root.isNull("status")) {
                getPerksResponse.setStatus(root.optString("status"));
            }
            if (!root.isNull("expanded")) {
                // PerkParser receives the "expanded" object itself; if that value is not an
                // object, optJSONObject passes null.
                JSONObject object = root.optJSONObject("expanded");
                getPerksResponse.setPerks(PerkParser.getInstance().parsePerks(object));
            }
            if (!root.isNull("links")) {
                JSONArray array = root.optJSONArray("links");
                // Links are read with optString in array order, so the list length matches the
                // array and non-string items become their text.
                ArrayList<String> links = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); ++i) {
                    String link = array.optString(i);
                    links.add(link);
                }
                getPerksResponse.setLinks(links);
            }

        } else {
            return null;
        }

        return getPerksResponse;
    }

}
