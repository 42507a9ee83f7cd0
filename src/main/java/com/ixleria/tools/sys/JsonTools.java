/*
 * Reads one top-level value from JSON text with org.json, mapping every parse problem to null.
 */
package com.ixleria.tools.sys;

import org.json.JSONObject;

public class JsonTools {

	/**
	 * The value of a top-level key as a string; null when the key is missing or null, or the
	 * text is not a JSON object.
	 */
	public static String getJsonValue(String json, String key) {
		if (json == null || key == null) return null;
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has(key) || obj.isNull(key)) return null;
			// Nested objects and arrays come back as JSON text.
			return obj.get(key).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
