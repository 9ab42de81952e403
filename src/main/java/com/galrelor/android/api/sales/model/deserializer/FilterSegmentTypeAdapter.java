/*
 * Gson adapter for the abstract filter segment. Serializing delegates to the runtime subclass so
 * its own fields are written, and deserializing picks the subclass by whether a "segments" field
 * is present. FilterGrouping's segments list starts as an empty list and is written even when
 * empty, which keeps both sides in step.
 */
package com.galrelor.android.api.sales.model.deserializer;

import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.odata.FilterGrouping;
import com.galrelor.android.api.sales.model.pos.odata.FilterPair;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a filter segment as its own kind and reads it back as a grouping when it holds segments,
 * else as a pair.
 */
public class FilterSegmentTypeAdapter implements JsonSerializer<ODataFilters.FilterSegment>, JsonDeserializer<ODataFilters.FilterSegment> {

    @Override
    public JsonElement serialize(ODataFilters.FilterSegment src, Type typeOfSrc, JsonSerializationContext context) {
        // Passing src.getClass() rather than typeOfSrc is needed, since serializing as the
        // abstract type would call this adapter again without end.
        return context.serialize(src, src.getClass());
    }

    @Override
    public ODataFilters.FilterSegment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not a JSON object throws from getAsJsonObject; an object without a
        // segments key, such as one holding property, type and value, reads as a FilterPair.
        return context.deserialize(json, json.getAsJsonObject().has("segments") ? FilterGrouping.class : FilterPair.class);
    }
}
