/*
 * Models a push message made of an Alert, a badge string, a user id and nested AdditionalData,
 * parsed from a JSONObject by the static factory or rebuilt from a Parcel. The nested objects are
 * parsed by their own factories and parcelled as nested Parcelables, so the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package org.fs.android.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.android.push.backbone.BaseObject;
import org.json.JSONObject;

public class Push extends BaseObject implements Parcelable {

	//region Constants
	public static final String KEY_ALERT = "alert";
	public static final String KEY_BADGE = "badge";
	public static final String KEY_USER_ID = "uId";
	public static final String KEY_ADDITIONAL_DATA = "additional_data";
	//endregion

	
	//region Definitions
	private Alert alert;
	private String badge;
	private String userId;
	private AdditionalData additionalData;
	//endregion
	
	
	//region Factory
	public static Push fromJsonObject(JSONObject json) {
		// Null input returns null instead of an empty Push.
		Push push = null;
		if (json != null) {
			push = new Push();
			push.setAlert(Alert.fromJsonObject(JsonUtility.getJsonObject(json, KEY_ALERT, null)));
			push.setBadge(JsonUtility.getJsonString(json, KEY_BADGE, null));
			push.setUserId(JsonUtility.getJsonString(json, KEY_USER_ID, null));
			// AdditionalData.fromJsonObject returns null for a null object, so this field is null
			// whenever the nested lookup gives null.
			push.setAdditionalData(AdditionalData.fromJsonObject(JsonUtility.getJsonObject(json, KEY_ADDITIONAL_DATA, null)));
		}
		return push;
	}
	//endregion

	
	//region Parceable
	public Push() { }
	
	public Push(Parcel input) {
		// Each nested Parcelable is read with its own class's loader so its CREATOR can be found;
		// the order alert, badge, userId, additionalData matches writeToParcel.
		setAlert(input.<Alert> readParcelable(Alert.class.getClassLoader()));
		setBadge(input.readString());
		setUserId(input.readString());
		setAdditionalData(input.<AdditionalData> readParcelable(AdditionalData.class.getClassLoader()));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		// writeParcelable records a null marker for a null alert or additional data, which
		// readParcelable turns back into null.
		output.writeParcelable(getAlert(), flags);
		output.writeString(getBadge());
		output.writeString(getUserId());
		output.writeParcelable(getAdditionalData(), flags);
	}
	
	public static final Parcelable.Creator<Push> CREATOR = new Parcelable.Creator<Push>() {
		
		@Override
		public Push[] newArray(int size) {
			return new Push[size];
		}
		
		@Override
		public Push createFromParcel(Parcel source) {
			return new Push(source);
		}
	};
	//endregion
	
	
	//region Implementation of BaseObject
	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}
	//endregion
	
	
	//region Getters / Setters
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
	//endregion
	
}
