package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

/**
 * The alert object of a push payload: the notification text. The same as the push package's Alert,
 * made as this package's type for model.Push.
 */
public class Alert extends org.fs.android.push.model.Alert {

	/**
	 * Returns null for null input. A missing body leaves the field null.
	 */
	public static Alert fromJsonObject(JSONObject json) {
		Alert alert = null;
		if (json != null) {
			alert = new Alert();
			alert.setBody(JsonUtility.getJsonString(json, KEY_BODY, null));
		}
		return alert;
	}

	public Alert() {
	}

	public Alert(Parcel input) {
		super(input);
	}

	public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {

		@Override
		public Alert[] newArray(int size) {
			return new Alert[size];
		}

		@Override
		public Alert createFromParcel(Parcel source) {
			return new Alert(source);
		}
	};
}
