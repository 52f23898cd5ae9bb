/*
 * Holds the short name of one address component read from JSON. fromJsonArray passes each array
 * entry through fromJsonObject and keeps only the results that are not null.
 */
package org.fs.letsgo.model;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One address component of a geocoder result.
 */
public class AddressObject extends BaseObject {

	private static final String KEY_SHORT_NAME = "short_name";

	private String shortName;

	public static AddressObject fromJsonObject(JSONObject json) {
		AddressObject addressObject = null;
		if (json != null) {
			addressObject = new AddressObject();
			// If the key is missing, the default of null leaves shortName null.
			addressObject.setShortName(JsonUtility.getJsonString(json, KEY_SHORT_NAME, null));
		}
		return addressObject;
	}

	/**
	 * Returns null for a null array and skips entries that are not objects.
	 */
	public static List<AddressObject> fromJsonArray(JSONArray array) {
		List<AddressObject> list = null;
		if (array != null) {
			int size = array.length();
			// The list is sized to the array length but can end up shorter when entries are
			// skipped. An empty array gives an empty list, not null.
			list = new ArrayList<AddressObject>(size);
			for (int i = 0; i < size; i++) {
				AddressObject addressObject = fromJsonObject(JsonUtility.getArrayObject(array, i, null));
				if (addressObject != null) {
					list.add(addressObject);
				}
			}
		}
		return list;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	protected String getLogTag() {
		// No tag is returned, which matters only because logging is turned off.
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}
}
