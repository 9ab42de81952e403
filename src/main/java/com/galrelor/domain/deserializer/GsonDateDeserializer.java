/*
 * Converts JSON string values into Date objects for Gson. deserialize reads the element as a
 * primitive string and passes it to parseDate. parseDate first tries Gson's built-in Date adapter,
 * then tries each entry of DATE_FORMATS in order and returns the first success. Blank input, or
 * text that no parser accepts, yields null.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.galrelor.connect.utils.ApiProvider;
import com.weldaza.fma.util.DateFormats;
import com.galrelor.android.util.time.FastDateFormat;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class GsonDateDeserializer implements JsonDeserializer<Date> {
    /**
     * Order sets priority: when several formats accept the same string, the earliest one in this
     * array parses it.
     */
    private static FastDateFormat[] DATE_FORMATS = new FastDateFormat[]{ApiProvider.DATE_FORMAT, DateFormats.FALLBACK_FORMAT,
            DateFormats.REQUEST_FORMAT, DateFormats.LAST_FALLBACK_FORMAT};

    public GsonDateDeserializer() {
    }

    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return parseDate(element.getAsJsonPrimitive().getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
    }

    public static Date parseDate(String dateString) throws ParseException {
        Date date = null;
        // Null, empty or whitespace-only strings skip every parser and return null.
        if (dateString != null && dateString.trim().length() > 0) {
            try {
                date = new Gson().getAdapter(Date.class).fromJsonTree(new JsonPrimitive(dateString));
            } catch (JsonParseException e) {
                // fall through to the explicit formats below
            }

            if (date == null) {
                for (FastDateFormat format : DATE_FORMATS) {
                    try {
                        return format.parse(dateString);
                    } catch (ParseException e) {
                        // try the next format
                    }
                }
            }

            // Reached only when the Gson adapter succeeded or every format failed; in the second
            // case date is still null.
            return date;
        } else {
            return null;
        }
    }
}
