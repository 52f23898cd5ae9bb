/*
 * Holds six optional string fields read from a JSON object and passed between Android components
 * as a Parcelable. fromJsonObject fills each field through JsonUtility with null as the default.
 * The Parcel constructor and writeToParcel move the same fields in one fixed order, and both sides
 * must keep that order.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class AdditionalData extends BaseObject implements Parcelable {

	/**
	 * The user and event ids are read from the short keys uId and eId, not from keys that match
	 * the field names.
	 */
	public static final String KEY_NAME = "name", KEY_PHOTO_SMALL = "photo_small", KEY_TYPE = "type", KEY_USER_ID = "uId", KEY_EVENT_ID = "eId",
			KEY_TITLE = "title";

	private String name;
	private String photoSmall;
	private String type;
	private String userId;
	private String eventId;
	private String title;

	public static AdditionalData fromJsonObject(JSONObject json) {
		// Null input gives null rather than an empty object, so callers must check the result.
		AdditionalData data = null;
		if (json != null) {
			data = new AdditionalData();
			data.setName(JsonUtility.getJsonString(json, KEY_NAME, null));
			data.setPhotoSmall(JsonUtility.getJsonString(json, KEY_PHOTO_SMALL, null));
			data.setType(JsonUtility.getJsonString(json, KEY_TYPE, null));
			data.setUserId(JsonUtility.getJsonString(json, KEY_USER_ID, null));
			data.setEventId(JsonUtility.getJsonString(json, KEY_EVENT_ID, null));
			data.setTitle(JsonUtility.getJsonString(json, KEY_TITLE, null));
		}

		return data;
	}

	public AdditionalData() {
	}

	/**
	 * Reads strings in the order writeToParcel wrote them: name, photoSmall, type, userId,
	 * eventId, title; reordering either side shifts every later field.
	 */
	public AdditionalData(Parcel input) {
		setName(input.readString());
		setPhotoSmall(input.readString());
		setType(input.readString());
		setUserId(input.readString());
		setEventId(input.readString());
		setTitle(input.readString());
	}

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

	/**
	 * Logging is off for this class and no tag is given.
	 */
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
	public void writeToParcel(Parcel output, int flags) {
		output.writeString(getName());
		output.writeString(getPhotoSmall());
		output.writeString(getType());
		output.writeString(getUserId());
		output.writeString(getEventId());
		output.writeString(getTitle());
	}

	/**
	 * The Android framework looks up a Creator by this field name to rebuild instances from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<AdditionalData> CREATOR = new Creator<AdditionalData>() {

		@Override
		public AdditionalData createFromParcel(Parcel source) {
			return new AdditionalData(source);
		}

		@Override
		public AdditionalData[] newArray(int size) {
			return new AdditionalData[size];
		}
	};

}
