/*
 * Reads the live-edit schedule settings of a gym, namely the schedule URL, the button name and the
 * direct schedule URL, into a GymLiveEdit.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymLiveEdit;

import org.json.JSONObject;

public class LiveEditParser implements JsonParser {

    private static LiveEditParser instance = new LiveEditParser();

    public static LiveEditParser getInstance() {
        return instance;
    }

    @Override
    public Object parseJson(JSONObject root) {
        return parse(root);
    }

    public GymLiveEdit parse(JSONObject root) {
        // Created before the null check, so a null root still yields an empty GymLiveEdit, never
        // null.
        GymLiveEdit liveEdit = new GymLiveEdit();
        if (root != null) {
            if (!root.isNull("schedule_url")) {
                liveEdit.setScheduleURL(root.optString("schedule_url"));
            }
            if (!root.isNull("button_name")) {
                liveEdit.setButtonName(root.optString("button_name"));
            }
            if (!root.isNull("schedule_direct_url")) {
                liveEdit.setScheduleDirectURL(root.optString("schedule_direct_url"));
            }
        }
        return liveEdit;
    }
}
