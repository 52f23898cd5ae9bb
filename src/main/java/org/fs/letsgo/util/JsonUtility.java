package org.fs.letsgo.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from org.json objects. Each getter returns the given default when the key or
 * index is missing, the value is JSON null, or the value has the wrong type. Numbers read as strings
 * come back as their text, so "Id": 5 and "Id": "5" both give "5".
 */
public class JsonUtility {

	public static String getJsonString(JSONObject json, String key, String def) {
		return json == null ? def : asString(json.opt(key), def);
	}

	public static JSONObject getJsonObject(JSONObject json, String key, JSONObject def) {
		Object value = json == null ? null : json.opt(key);
		return value instanceof JSONObject ? (JSONObject) value : def;
	}

	public static JSONArray getJsonArray(JSONObject json, String key, JSONArray def) {
		Object value = json == null ? null : json.opt(key);
		return value instanceof JSONArray ? (JSONArray) value : def;
	}

	/**
	 * Also accepts the strings "true" and "false", in any letter case.
	 */
	public static boolean getJsonBoolean(JSONObject json, String key, boolean def) {
		Object value = json == null ? null : json.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof String) {
			if ("true".equalsIgnoreCase((String) value)) {
				return true;
			} else if ("false".equalsIgnoreCase((String) value)) {
				return false;
			}
		}
		return def;
	}

	/**
	 * Also accepts a string holding an integer.
	 */
	public static int getJsonInteger(JSONObject json, String key, int def) {
		Object value = json == null ? null : json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static JSONObject getArrayObject(JSONArray array, int index, JSONObject def) {
		Object value = array == null ? null : array.opt(index);
		return value instanceof JSONObject ? (JSONObject) value : def;
	}

	public static String getArrayString(JSONArray array, int index, String def) {
		return array == null ? def : asString(array.opt(index), def);
	}

	private static String asString(Object value, String def) {
		if (value instanceof String) {
			return (String) value;
		} else if (value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return def;
	}
}
