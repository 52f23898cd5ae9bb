package org.fs.android.push.utils;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts push bundles to JSON and back for storage. A bundle becomes an object with one entry per
 * key; strings, booleans, ints, longs and doubles keep their type, other values come back as text.
 */
public class JSONUtilities {

	/**
	 * Returns defaultValue when text is null or not a JSON array.
	 */
	public static JSONArray parseArray(String text, JSONArray defaultValue) {
		if (text != null) {
			try {
				return new JSONArray(text);
			} catch (JSONException e) {
			}
		}
		return defaultValue;
	}

	public static JSONObject parseObject(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				try {
					json.put(key, JSONObject.wrap(bundle.get(key)));
				} catch (JSONException e) {
				}
			}
		}
		return json;
	}

	public static JSONArray parseBundleList(List<Bundle> bundles) {
		JSONArray array = new JSONArray();
		if (bundles != null) {
			for (Bundle bundle : bundles) {
				array.put(parseObject(bundle));
			}
		}
		return array;
	}

	/**
	 * Returns defaultValue when the entry at index is missing or not an object.
	 */
	public static Bundle getArrayBundle(JSONArray array, int index, Bundle defaultValue) {
		JSONObject json = array == null ? null : array.optJSONObject(index);
		if (json == null) {
			return defaultValue;
		}
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof String) {
				bundle.putString(key, (String) value);
			} else if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				bundle.putLong(key, (Long) value);
			} else if (value instanceof Double) {
				bundle.putDouble(key, (Double) value);
			} else if (value != null && value != JSONObject.NULL) {
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}
}
