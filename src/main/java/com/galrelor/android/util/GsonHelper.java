package com.galrelor.android.util;

import com.galrelor.domain.ProductIdToApptTypeIdsResponse;
import com.galrelor.domain.dataModels.SubscriptionLevel;
import com.galrelor.domain.deserializer.GsonDateDeserializer;
import com.galrelor.domain.deserializer.ProdIdToIntArrayDeserializer;
import com.galrelor.domain.deserializer.SubscriptionLevelDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * The app's one Gson, with the domain's deserializers registered. {@link #newBuilder()} lets a module add
 * its own type adapters; {@link Builder#build()} makes the result the Gson used from then on.
 */
public class GsonHelper {
    private static Gson gson = newBuilder().gsonBuilder.create();

    public static Builder newBuilder() {
        return new Builder(new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateDeserializer())
                .registerTypeAdapter(SubscriptionLevel.class, new SubscriptionLevelDeserializer())
                .registerTypeAdapter(ProductIdToApptTypeIdsResponse.class, new ProdIdToIntArrayDeserializer()));
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** A string as a JSON string literal (quoted and escaped). */
    public static String toJsonString(String value) {
        return gson.toJson(value, String.class);
    }

    public static class Builder {
        private final GsonBuilder gsonBuilder;

        Builder(GsonBuilder gsonBuilder) {
            this.gsonBuilder = gsonBuilder;
        }

        public Builder registerTypeAdapter(Type type, Object typeAdapter) {
            gsonBuilder.registerTypeAdapter(type, typeAdapter);
            return this;
        }

        public Gson build() {
            gson = gsonBuilder.create();
            return gson;
        }
    }
}
