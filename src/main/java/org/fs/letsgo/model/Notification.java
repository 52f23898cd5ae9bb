/*
 * Holds the fields of one notification as strings: the ids, title, message, event title, name,
 * small photo, status and several dates. It moves them between a JSONObject, a JSONArray of such
 * objects and an Android Parcel. toJson and fromJsonObject share one key constant per field, so a
 * notification written by toJson parses back to the same values. fromArray delegates each element
 * to fromJsonObject. The Parcel constructor and writeToParcel both walk all seventeen fields in
 * one fixed order, and both must change together when a field is added.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends BaseObject implements Parcelable {

	/**
	 * Each key constant here is used by both toJson and fromJsonObject, so renaming one changes
	 * the output and input format together.
	 */
	private static final String KEY_NOTIFICATION_ID = "notifId";

	private static final String KEY_TYPE = "type";

	private static final String KEY_MESSAGE_TYPE = "message_type";

	private static final String KEY_UID = "uId";

	private static final String KEY_EID = "eId";

	private static final String KEY_MID = "mId";

	private static final String KEY_UCID = "ucId";

	private static final String KEY_TITLE = "title";

	private static final String KEY_MESSAGE = "message";
	
	private static final String KEY_EVENT_TITLE = "event_title";

	private static final String KEY_NAME = "name";
	
	private static final String KEY_PHOTO_SMALL = "photo_small";
	
	private static final String KEY_STATUS = "status";
	
	private static final String KEY_SEEN_DATE = "seen_date";
	
	private static final String KEY_READ_DATE = "read_date";
	
	private static final String KEY_CREATE_DATE = "create_date";
	
	private static final String KEY_UPDATE_DATE = "update_date";

	/**
	 * Every field, the dates included, is kept as a String exactly as received, with no parsing or
	 * validation.
	 */
	private String notificationId;

	private String type;

	private String messageType;

	private String uId;

	private String eId;

	private String mId;

	private String ucId;

	private String title;

	private String message;
	
	private String eventTitle;

	private String name;
	
	private String photoSmall;
	
	private String status;
	
	private String seenDate;
	
	private String readDate;
	
	private String createDate;
	
	private String updateDate;
	

	
	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String geteId() {
		return eId;
	}

	public void seteId(String eId) {
		this.eId = eId;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getUcId() {
		return ucId;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getSeenDate() {
		return seenDate;
	}

	public void setSeenDate(String seenDate) {
		this.seenDate = seenDate;
	}

	public String getReadDate() {
		return readDate;
	}

	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * The JSONObject is created before any put, so the result is never null. On JSONException the
	 * stack trace is printed and the object built so far is returned. Callers can then receive a
	 * partial object holding only the keys put before the failure.
	 */
	public JSONObject toJson() {

		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put(KEY_NOTIFICATION_ID, getNotificationId());
			obj.put(KEY_TYPE, getType());
			obj.put(KEY_MESSAGE_TYPE, getMessageType());
			obj.put(KEY_UID, getuId());
			obj.put(KEY_EID, geteId());
			obj.put(KEY_MID, getmId());
			obj.put(KEY_UCID, getUcId());
			obj.put(KEY_TITLE, getTitle());
			obj.put(KEY_MESSAGE, getMessage());
			obj.put(KEY_EVENT_TITLE, getEventTitle());
			obj.put(KEY_NAME, getName());
			obj.put(KEY_PHOTO_SMALL, getPhotoSmall());
			obj.put(KEY_STATUS, getStatus());
			obj.put(KEY_SEEN_DATE, getSeenDate());
			obj.put(KEY_READ_DATE, getReadDate());
			obj.put(KEY_CREATE_DATE, getCreateDate());
			obj.put(KEY_UPDATE_DATE, getUpdateDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public Notification() {

	}

	/**
	 * Reads seventeen strings in the same order writeToParcel writes them. A mismatch would shift
	 * every later field by one position.
	 */
	public Notification(Parcel source) {

		setNotificationId(source.readString());
		setType(source.readString());
		setMessageType(source.readString());
		setuId(source.readString());
		seteId(source.readString());
		setmId(source.readString());
		setUcId(source.readString());
		setTitle(source.readString());
		setMessage(source.readString());
		setEventTitle(source.readString());
		setName(source.readString());
		setPhotoSmall(source.readString());
		setStatus(source.readString());
		setSeenDate(source.readString());
		setReadDate(source.readString());
		setCreateDate(source.readString());
		setUpdateDate(source.readString());
	}

	/**
	 * Writes the seventeen strings in field order. Parcel.writeString accepts null, so unset
	 * fields survive the round trip as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(getNotificationId());
		dest.writeString(getType());
		dest.writeString(getMessageType());
		dest.writeString(getuId());
		dest.writeString(geteId());
		dest.writeString(getmId());
		dest.writeString(getUcId());
		dest.writeString(getTitle());
		dest.writeString(getMessage());
		dest.writeString(getEventTitle());
		dest.writeString(getName());
		dest.writeString(getPhotoSmall());
		dest.writeString(getStatus());
		dest.writeString(getSeenDate());
		dest.writeString(getReadDate());
		dest.writeString(getCreateDate());
		dest.writeString(getUpdateDate());
	}

	/**
	 * Android finds this field by name to recreate notifications from a Parcel; each call
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Notification> CREATOR = new Creator<Notification>() {

		@Override
		public Notification createFromParcel(Parcel source) {
			return new Notification(source);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
	
	/**
	 * Returns null for a null array and an empty list for an empty array. Elements that
	 * getArrayObject gives as null are skipped, because fromJsonObject returns null for them. For
	 * example, a four-element array with one such entry yields three notifications, in array
	 * order.
	 */
	public static List<Notification> fromArray(JSONArray array) {

		List<Notification> list = null;
		if (array != null) {
			int count = array.length();
			list = new ArrayList<Notification>(count);
			for (int i = 0; i < count; i++) {
				JSONObject obj = JsonUtility.getArrayObject(array, i, null);
				Notification notification = fromJsonObject(obj);

				if (notification != null) {
					list.add(notification);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns null for a null object. Otherwise every field is read with a null default, so any
	 * missing key leaves that field null, with no error.
	 */
	public static Notification fromJsonObject(JSONObject obj) {

		Notification notification = null;
		if (obj != null) {
			notification = new Notification();
			notification.setNotificationId(JsonUtility.getJsonString(obj,
					KEY_NOTIFICATION_ID, null));
			notification.setType(JsonUtility.getJsonString(obj,
					KEY_TYPE, null));
			notification.setMessageType(JsonUtility.getJsonString(obj,
					KEY_MESSAGE_TYPE, null));
			notification.setuId(JsonUtility.getJsonString(obj, KEY_UID,
					null));
			notification.seteId(JsonUtility.getJsonString(obj, KEY_EID,
					null));
			notification.setmId(JsonUtility.getJsonString(obj, KEY_MID,
					null));
			
			notification.setUcId(JsonUtility.getJsonString(obj, KEY_UCID,
					null));
			notification.setTitle(JsonUtility.getJsonString(obj, KEY_TITLE,
					null));
			notification.setMessage(JsonUtility.getJsonString(obj, KEY_MESSAGE,
					null));
			notification.setEventTitle(JsonUtility.getJsonString(obj, KEY_EVENT_TITLE,
					null));
			notification.setName(JsonUtility.getJsonString(obj, KEY_NAME,
					null));
			notification.setPhotoSmall(JsonUtility.getJsonString(obj, KEY_PHOTO_SMALL,
					null));
			notification.setStatus(JsonUtility.getJsonString(obj, KEY_STATUS,
					null));
			notification.setSeenDate(JsonUtility.getJsonString(obj, KEY_SEEN_DATE,
					null));
			notification.setReadDate(JsonUtility.getJsonString(obj, KEY_READ_DATE,
					null));
			notification.setCreateDate(JsonUtility.getJsonString(obj, KEY_CREATE_DATE,
					null));
			notification.setUpdateDate(JsonUtility.getJsonString(obj, KEY_UPDATE_DATE,
					null));
		}
		return notification;
	}

	/**
	 * Returns no tag; isLogEnabled reports logging as off for this type.
	 */
	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	/**
	 * Returns 0 because the parcel written here holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
