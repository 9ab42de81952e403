/*
 * Maps a paged messages response onto a GetAndroidMessagesResponse. It copies the paging counters
 * and hands the messages value to GcmMessageParser.parseList. GetAndroidMessagesRequest calls
 * parse after it turns the body into a JSONObject.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GetAndroidMessagesResponse;

import org.json.JSONObject;

public class MessagesParser implements JsonParser {

    private static MessagesParser instance = new MessagesParser();

    public static MessagesParser getInstance() {
        return instance;
    }

    @Override
    public Object parseJson(JSONObject root) {
        return parse(root);
    }

    public GetAndroidMessagesResponse parse(JSONObject root) {

        GetAndroidMessagesResponse getAndroidMessagesResponse;

        if (root != null) {

            getAndroidMessagesResponse = new GetAndroidMessagesResponse();

            if (!root.isNull("total")) {
                // Each counter is read with optInt, so a non-numeric value is stored as 0; an
                // absent or null key leaves the field unset.
                getAndroidMessagesResponse.setTotal(root.optInt("total"));
            }
            if (!root.isNull("page_count")) {
                getAndroidMessagesResponse.setPageCount(root.optInt("page_count"));
            }
            if (!root.isNull("offset")) {
                getAndroidMessagesResponse.setOffset(root.optInt("offset"));
            }
            if (!root.isNull("page")) {
                getAndroidMessagesResponse.setPage(root.optInt("page"));
            }
            if (!root.isNull("messages")) {
                // opt hands the value over untyped, leaving it to parseList to deal with whatever
                // JSON type arrives.
                Object messageObject = root.opt("messages");
                getAndroidMessagesResponse.setMessages(GcmMessageParser.getInstance().parseList(messageObject));
            }
        } else {
            // A null root gives a null response rather than an empty one.
            return null;
        }

        return getAndroidMessagesResponse;
    }

}
