/*
 * Holds a post's id, status and creation date as strings, and converts them to and from a
 * JSONObject and an Android Parcel. toJson and fromJson use the same three keys, so an object
 * written by one reads back through the other. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class MakePost extends BaseObject implements Parcelable {

	private static final String KEY_ID = "Id";

	private static final String KEY_STATUS = "r";

	private static final String KEY_CREATE_DATE = "date";

	private String id;

	private String status;

	private String createDate;

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	/**
	 * Builds a fresh object with the three keys. If any put throws JSONException, the method
	 * returns null rather than a partly filled object.
	 */
	public JSONObject toJson() {

		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put(KEY_ID, getId());
			obj.put(KEY_STATUS, getStatus());
			obj.put(KEY_CREATE_DATE, getCreateDate());
		} catch (JSONException e) {
			obj = null;
		}
		return obj;
	}

	/**
	 * Returns null for a null input. Otherwise each missing key leaves its field null, because
	 * null is passed as the default.
	 */
	public static MakePost fromJson(JSONObject obj) {

		MakePost mk = null;
		if (obj != null) {
			mk = new MakePost();
			mk.setId(JsonUtility.getJsonString(obj, KEY_ID, null));
			mk.setStatus(JsonUtility.getJsonString(obj, KEY_STATUS, null));
			mk.setCreateDate(JsonUtility.getJsonString(obj, KEY_CREATE_DATE,
					null));
		}
		return mk;
	}

	public MakePost() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public MakePost(Parcel source) {
		setId(source.readString());
		setStatus(source.readString());
		setCreateDate(source.readString());
	}

	/**
	 * Fills an instance with fixed sample values, with no JSON or parcel input involved.
	 */
	public static MakePost getTestInstance() {
		MakePost mk = new MakePost();
		mk.setId("598");
		mk.setStatus("OK");
		mk.setCreateDate("2015-02-10T13:19:53-0800");
		return mk;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is id, status, date; changing it without changing the Parcel constructor would
	 * swap fields on read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(getId());
		dest.writeString(getStatus());
		dest.writeString(getCreateDate());

	}

	/**
	 * Android finds this field by name to rebuild instances from a Parcel; each call delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<MakePost> CREATOR = new Creator<MakePost>() {

		@Override
		public MakePost createFromParcel(Parcel source) {
			return new MakePost(source);
		}

		@Override
		public MakePost[] newArray(int size) {
			return new MakePost[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
