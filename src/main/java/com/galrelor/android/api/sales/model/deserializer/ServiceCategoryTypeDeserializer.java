/*
 * Gson deserializer that compares the JSON string case-insensitively with each
 * CServiceCategoryType name in declaration order; no match gives null rather than an exception.
 */
package com.galrelor.android.api.sales.model.deserializer;

import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a service category type whatever its case; an unknown type reads as null.
 */
public class ServiceCategoryTypeDeserializer implements JsonDeserializer<CServiceCategoryType> {

    @Override
    public CServiceCategoryType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        for (CServiceCategoryType type : CServiceCategoryType.values()) {
            // The string is read again on each pass, and a JSON value with no string form, such as
            // an object, throws on the first comparison.
            if (type.name().equalsIgnoreCase(json.getAsString())) {
                return type;
            }
        }

        return null;
    }
}
