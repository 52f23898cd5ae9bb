/*
 * Models a push notification payload made of an alert, a badge string, a user id and extra data,
 * parsed from JSON and passed between components as a Parcelable. fromJsonObject reads the alert
 * and the extra data from nested objects under "alert" and "additional_data" and hands each to its
 * own parser. It reads the badge and "uId" as plain strings. The Parcel constructor reads fields
 * in the order writeToParcel writes them: alert, badge, userId, additionalData.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class Push extends BaseObject implements Parcelable {
	public static final String KEY_ALERT = "alert";
	public static final String KEY_BADGE = "badge";
	public static final String KEY_USER_ID = "uId";
	public static final String KEY_ADDITIONAL_DATA = "additional_data";

	private Alert alert;
	private String badge;
	private String userId;
	private AdditionalData additionalData;

	public Push(Parcel src) {
		// Nested parcelables are read with their own class's loader so the parcel can load their
		// classes and CREATOR fields.
		setAlert(src.readParcelable(Alert.class.getClassLoader()));
		setBadge(src.readString());
		setUserId(src.readString());
		setAdditionalData(src
				.readParcelable(AdditionalData.class.getClassLoader()));
	}

	/**
	 * Returns null for a null object. A missing key gives a null string, or a null nested object
	 * that is passed on to Alert.fromJsonObject or AdditionalData.fromJsonObject.
	 */
	public static Push fromJsonObject(JSONObject jsonObject) {
		Push result = null;
		if (jsonObject != null) {
			result = new Push();
			JSONObject jsonAlert = JsonUtility.getJsonObject(jsonObject,
					KEY_ALERT, null);
			result.setAlert(Alert.fromJsonObject(jsonAlert));
			result.setBadge(JsonUtility.getJsonString(jsonObject, KEY_BADGE,
					null));
			result.setUserId(JsonUtility.getJsonString(jsonObject, KEY_USER_ID,
					null));
			JSONObject additionalJson = JsonUtility.getJsonObject(jsonObject,
					KEY_ADDITIONAL_DATA, null);
			result.setAdditionalData(AdditionalData
					.fromJsonObject(additionalJson));
		}
		return result;
	}

	public Push() {

	}

	public Alert getAlert() {
		return alert;
	}

	public void setAlert(Alert alert) {
		this.alert = alert;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public AdditionalData getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(AdditionalData additionalData) {
		this.additionalData = additionalData;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(getAlert(), flags);
		dest.writeString(getBadge());
		dest.writeString(getUserId());
		dest.writeParcelable(getAdditionalData(), flags);
	}

	public static final Parcelable.Creator<Push> CREATOR = new Parcelable.Creator<Push>() {
		@Override
		public Push createFromParcel(Parcel source) {
			return new Push(source);
		}

		@Override
		public Push[] newArray(int size) {
			return new Push[size];
		}
	};
}
