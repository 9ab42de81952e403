/*
 * Shared contract that turns one JSONObject into one model object.
 */
package com.weldaza.fma.api.parser;

import org.json.JSONObject;

public interface JsonParser<T> {
	public T parseJson(JSONObject json);
}
