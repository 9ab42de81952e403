/*
 * Turns push message JSON into GCMMessage objects, one at a time through parse or as a list
 * through parseList, which passes this parser to JsonUtils. It reads the id, the read flag, the
 * text, a location string nested one level down and a creation timestamp parsed into a Date.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.util.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.logging.AppLog;

/**
 * This class parses GCMMessage objects from JSON.
 *
 */
public class GcmMessageParser implements JsonParser {

    /**
     * Shared singleton; parseList also hands this same instance to JsonUtils.
     */
    private static GcmMessageParser instance = new GcmMessageParser();

    public static GcmMessageParser getInstance() {
        return instance;
    }

    @Override
    public Object parseJson(JSONObject root) {
        return parse(root);
    }

    public GCMMessage parse(JSONObject root) {
        GCMMessage gcmMessage = null;
        if (root != null) {
            gcmMessage = new GCMMessage();
            if (!root.isNull("id")) {
                // optInt gives 0 when the id is not numeric.
                gcmMessage.setId(root.optInt("id"));
            }
            if (!root.isNull("read")) {
                gcmMessage.setRead(root.optBoolean("read"));
            }
            if (!root.isNull("text")) {
                gcmMessage.setText(root.optString("text"));
            }
            if (!root.isNull("location")) {
                // The location text sits under a second "location" key inside the outer "location"
                // object, so only the inner string is kept.
                JSONObject locationObject = root.optJSONObject("location");
                if (!locationObject.isNull("location")) {
                    gcmMessage.setLocation(locationObject.optString("location"));
                }
            }
            if (!root.isNull("date_created")) {

                String dateResponse = root.optString("date_created");
                // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from
                // being shared between parses; the pattern needs date, a literal T, time to the
                // second and an RFC 822 offset such as +0000.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                Date formatedDate = null;
                try {
                    formatedDate = parser.parse(dateResponse);
                } catch (ParseException e) {
                    // Unparseable text is only logged: dateCreated is then set to null and the
                    // message is still returned.
                    AppLog.log(e, "Parser Error");
                }

                gcmMessage.setDateCreated(formatedDate);
            }
        }
        return gcmMessage;
    }

    public List<GCMMessage> parseList(Object arrayObject) {
        return JsonUtils.parseList(arrayObject, instance);
    }

}
