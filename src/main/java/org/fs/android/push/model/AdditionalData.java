/*
 * Holds six optional string fields of a push payload's extra data, built either from a JSONObject
 * by the static factory or from a Parcel. The JSON keys are the KEY_ constants, and the Parcel
 * form writes and reads the six strings in one fixed order, so the Parcel constructor and
 * writeToParcel must change together. Logging is off.
 */
package org.fs.android.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.android.push.backbone.BaseObject;
import org.json.JSONObject;

public class AdditionalData extends BaseObject implements Parcelable {

	//region Constants
	public static final String KEY_USER_ID = "uId";
	public static final String KEY_EVENT_ID = "eId";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHOTO_SMALL = "photo_small";	
	public static final String KEY_TYPE = "type";
	public static final String KEY_TITLE = "title";
	//endregion

	
	//region Definitions
	private String name;
	private String photoSmall;
	private String type;
	private String userId;
	private String eventId;
    private String title;
	//endregion

	
	//region Factory
	public static AdditionalData fromJsonObject(JSONObject json) {
		// A null JSONObject yields a null result rather than an empty object, so
		// Push.fromJsonObject stores null directly in that case.
		AdditionalData additionalData = null;
		if (json != null) {
			additionalData = new AdditionalData();
			additionalData.setName(JsonUtility.getJsonString(json, KEY_NAME, null));
			additionalData.setPhotoSmall(JsonUtility.getJsonString(json, KEY_PHOTO_SMALL, null));
			additionalData.setType(JsonUtility.getJsonString(json, KEY_TYPE, null));
			additionalData.setUserId(JsonUtility.getJsonString(json, KEY_USER_ID, null));
			additionalData.setEventId(JsonUtility.getJsonString(json, KEY_EVENT_ID, null));
			additionalData.setTitle(JsonUtility.getJsonString(json, KEY_TITLE, null));
		}
		return additionalData;
	}
	//endregion

	
	//region Parceable
	public AdditionalData() { }
	
	/**
	 * Reads the strings in exactly the order writeToParcel writes them (name, photoSmall, type,
	 * userId, eventId, title); reordering either side would put values into the wrong fields.
	 */
	public AdditionalData(Parcel input) {
		setName(input.readString());
		setPhotoSmall(input.readString());
		setType(input.readString());
		setUserId(input.readString());
		setEventId(input.readString());
		setTitle(input.readString());
	}
	
	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		// Parcel.writeString accepts null, so unset fields come back as null after reading.
		output.writeString(getName());
		output.writeString(getPhotoSmall());
		output.writeString(getType());
		output.writeString(getUserId());
		output.writeString(getEventId());
		output.writeString(getTitle());
	}
	
	/**
	 * Required by Parcelable; Push's readParcelable call finds this CREATOR to rebuild nested
	 * AdditionalData instances.
	 */
	public static final Parcelable.Creator<AdditionalData> CREATOR = new Parcelable.Creator<AdditionalData>() {
		
		@Override
		public AdditionalData[] newArray(int size) {
			return new AdditionalData[size];
		}
		
		@Override
		public AdditionalData createFromParcel(Parcel source) {
			return new AdditionalData(source);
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
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPhotoSmall() {
		return photoSmall;
	}
	
	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getEventId() {
		return eventId;
	}
	
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	//endregion

}
