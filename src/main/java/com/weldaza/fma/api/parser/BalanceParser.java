/*
 * Maps a balance response JSON object onto a GetBalanceResponse. It copies status and the links
 * array directly and hands the entity and error codes to EntityParser and ErrorCodeParser. One
 * shared instance is reached through getInstance, and parseJson lets it be used wherever a generic
 * JsonParser is expected.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GetBalanceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceParser implements JsonParser {

    /**
     * Created eagerly and never replaced; parse keeps no state between calls, so every caller can
     * share this one instance.
     */
    private static BalanceParser instance = new BalanceParser();

    public static BalanceParser getInstance() {
        return instance;
    }

    @Override
    public Object parseJson(JSONObject root) {
        return parse(root);
    }

    public GetBalanceResponse parse(JSONObject root) {

        GetBalanceResponse getBalanceResponse;

        if (root != null) {

            getBalanceResponse = new GetBalanceResponse();

            if (!root.isNull("status")) {
                getBalanceResponse.setStatus(root.optString("status"));
            }
            if (!root.isNull("entity")) {
                // EntityParser is given the whole root object, not the "entity" value; the isNull
                // check only decides whether it is called.
                getBalanceResponse.setEntity(EntityParser.getInstance().parse(root));
            }
            if (!root.isNull("links")) {
                // Each item is read with optString, so a number or boolean in the array is stored
                // as its text, and the list keeps the array's order and length.
                JSONArray array = root.optJSONArray("links");
                ArrayList<String> links = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); ++i) {
                    String link = array.optString(i);
                    links.add(link);
                }
                getBalanceResponse.setLinks(links);
            }
            if (!root.isNull("error_codes")) {
                getBalanceResponse.setErrors(ErrorCodeParser.getInstance().parseErrorCodes(root));
            }


        } else {
            // A null root gives a null response rather than an empty GetBalanceResponse.
            return null;
        }

        return getBalanceResponse;
    }

}
