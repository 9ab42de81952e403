/*
 * Builds a Contact from a contact JSON object. It copies address, social, opening-hour and
 * identifier fields as strings, turns the extra_links array into ExtraLink objects, and reads
 * latitude and longitude as doubles. The shared instance from getInstance is what GymInfoParser
 * uses for the nested contact object.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactParser implements JsonParser {

    private static ContactParser instance = new ContactParser();

    public static ContactParser getInstance() {
        return instance;
    }

    @Override
    public Object parseJson(JSONObject root) {
        return parse(root);
    }

    public Contact parse(JSONObject root) {
        // Stays null only when root is null; any non-null root yields a Contact, even if it has
        // none of the expected keys.
        Contact contact = null;
        if (root != null) {
            contact = new Contact();
            // Every field follows the same rule: it is set only when the key is present and not
            // JSON null, so a missing key leaves the Contact's default in place, and optString
            // stores numbers or booleans as their text.
            if (!root.isNull("address")) {
                contact.setAddress(root.optString("address"));
            }
            if (!root.isNull("address2")) {
                contact.setAddress2(root.optString("address2"));
            }
            if (!root.isNull("comments")) {
                contact.setComments(root.optString("comments"));
            }
            if (!root.isNull("email")) {
                contact.setEmail(root.optString("email"));
            }
            if (!root.isNull("facebook")) {
                contact.setFacebook(root.optString("facebook"));
            }
            if (!root.isNull("friday")) {
                // The weekday values are copied as raw strings; their content is not parsed or
                // checked here.
                contact.setFriday(root.optString("friday"));
            }
            if (!root.isNull("locationid")) {
                contact.setLocationid(root.optString("locationid"));
            }
            if (!root.isNull("monday")) {
                contact.setMonday(root.optString("monday"));
            }
            if (!root.isNull("phone")) {
                contact.setPhone(root.optString("phone"));
            }
            if (!root.isNull("saturday")) {
                contact.setSaturday(root.optString("saturday"));
            }
            if (!root.isNull("siteid")) {
                contact.setSiteid(root.optString("siteid"));
            }
            if (!root.isNull("sunday")) {
                contact.setSunday(root.optString("sunday"));
            }
            if (!root.isNull("thursday")) {
                contact.setThursday(root.optString("thursday"));
            }
            if (!root.isNull("title")) {
                contact.setTitle(root.optString("title"));
            }
            if (!root.isNull("tuesday")) {
                contact.setTuesday(root.optString("tuesday"));
            }
            if (!root.isNull("twitter")) {
                contact.setTwitter(root.optString("twitter"));
            }
            if (!root.isNull("wednesday")) {
                contact.setWednesday(root.optString("wednesday"));
            }
            if (!root.isNull("website")) {
                contact.setWebsite(root.optString("website"));
            }
            if (!root.isNull("extra_links")) {
                JSONArray extraLinksArray = root.optJSONArray("extra_links");
                // An empty array leaves extraLinks unset instead of storing an empty list.
                if (extraLinksArray.length() > 0) {
                    ArrayList<ExtraLink> extraLinks = new ArrayList<>(extraLinksArray.length());
                    for (int i = 0; i < extraLinksArray.length(); ++i) {
                        // optJSONObject returns null for an entry that is not an object, such as a
                        // plain string.
                        JSONObject itemJson = extraLinksArray.optJSONObject(i);
                        ExtraLink item = new ExtraLink();
                        // A non-object entry still adds a blank ExtraLink, so the list length
                        // always matches the array length; a missing url or label inside an object
                        // comes back from optString as an empty string.
                        if (itemJson != null) {
                            item.setUrl(itemJson.optString("url"));
                            item.setLabel(itemJson.optString("label"));
                        }
                        extraLinks.add(item);
                    }
                    contact.setExtraLinks(extraLinks);
                }
            }

            if (!root.isNull("latitude")) {
                // optDouble returns NaN when the value cannot be read as a number, so a text value
                // like "n/a" is stored as NaN, not left unset.
                contact.setLatitude(root.optDouble("latitude"));
            }

            if (!root.isNull("longitude")) {
                contact.setLongitude(root.optDouble("longitude"));
            }
        }
        return contact;
    }
}
