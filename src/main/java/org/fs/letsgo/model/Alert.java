package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

/**
 * The alert object of a push payload: the notification text.
 */
public class Alert extends BaseObject implements Parcelable {

	public static final String KEY_BODY = "body";

	private String body;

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
		setBody(input.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		output.writeString(getBody());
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

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
