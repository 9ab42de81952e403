/*
 * Lets Gson read a cart state stored in JSON as a plain string key by passing that string to
 * CartState.fromKey.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galrelor.android.api.sales.model.pos.cart.CartState;

import java.lang.reflect.Type;

public class CartStateDeserializer implements JsonDeserializer<CartState> {

    @Override
    public CartState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString throws on a JSON object, so the value must arrive as a primitive.
        return CartState.fromKey(json.getAsString());
    }
}
