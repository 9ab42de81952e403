/*
 * Builds a ProductIdToApptTypeIdsResponse from a JSON object whose keys are product ids and whose
 * values are integer arrays, copying each entry into the response's productIdToApptTypeIds map.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.domain.ProductIdToApptTypeIdsResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class ProdIdToIntArrayDeserializer implements JsonDeserializer<ProductIdToApptTypeIdsResponse> {

    @Override
    public ProductIdToApptTypeIdsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ProductIdToApptTypeIdsResponse productIdToApptTypeIdsResponse = new ProductIdToApptTypeIdsResponse();

        // A null element skips the loop and returns the freshly constructed response; a non-object
        // element throws from getAsJsonObject.
        if (json != null && json.getAsJsonObject() != null) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                // Each value is turned back into JSON text and parsed as int[], so "12": [3, 5]
                // stores key "12" with {3, 5}.
                productIdToApptTypeIdsResponse.productIdToApptTypeIds.put(entry.getKey(), GsonHelper.fromJson(entry.getValue().toString(), int[].class));
            }
        }
        return productIdToApptTypeIdsResponse;
    }
}
