/*
 * Lets Gson read a subscription level stored in JSON as a plain string key by passing that string
 * to SubscriptionLevel.fromKey.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galrelor.domain.dataModels.SubscriptionLevel;

import java.lang.reflect.Type;

public class SubscriptionLevelDeserializer implements JsonDeserializer<SubscriptionLevel> {

    @Override
    public SubscriptionLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString throws on a JSON object, so the value must arrive as a primitive.
        return SubscriptionLevel.fromKey(json.getAsString());
    }
}
