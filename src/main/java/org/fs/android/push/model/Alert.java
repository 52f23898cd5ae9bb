package org.fs.android.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.android.push.backbone.BaseObject;
import org.json.JSONObject;

/**
 * The alert object of a push payload: the notification text under "body".
 */
public class Alert extends BaseObject implements Parcelable {

	//region Constants
	public static final String KEY_BODY = "body";
	//endregion

	
	//region Definitions
	private String body;
	//endregion

	
	//region Factory
	public static Alert fromJsonObject(JSONObject json) {
		Alert alert = null;
		if (json != null) {
			alert = new Alert();
			alert.setBody(JsonUtility.getJsonString(json, KEY_BODY, null));
		}
		return alert;
	}
	//endregion

	
	//region Parceable
	public Alert() { }
	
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
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	//endregion

}
