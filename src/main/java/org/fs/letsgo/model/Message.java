/*
 * Represents one message in a conversation, built from a JSONObject, from a JSONArray of them, or
 * restored from an Android Parcel. fromArray runs each array element through fromJson, which also
 * nests a User built by User.fromJsonObject from the "user" object. writeToParcel and the Parcel
 * constructor share one fixed field order, with the two booleans carried as ints. containsId
 * compares messages by conversation id alone.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class Message extends BaseObject implements Parcelable {

	private static final String KEY_CONVERSATION_ID = "mId";

	private static final String KEY_USER_ID = "mUId";

	private static final String KEY_TEXT = "text";

	private static final String KEY_TYPE = "type";

	private static final String KEY_DECIE_FLAG = "device_flag";

	private static final String KEY_USER = "user";

	private static final String KEY_IS_SEEN = "is_seen";

	private static final String KEY_IS_MINE = "is_mine";

	private static final String KEY_CREATE_DATE = "create_date";

	private String conversationId;

	private String userId;

	private String text;

	private String type;

	private String deviceFlag;

	private User user;

	private boolean isSeen;

	private boolean isMine;

	private String createDate;

	protected String getLogTag() {
		return Message.class.getSimpleName();
	}

	protected boolean isLogEnabled() {
		return true;
	}

	public Message() {

	}

	/**
	 * Returns null for a null object. Absent string keys leave null fields and absent boolean keys
	 * leave false. The type field is not read here, so it stays null after parsing.
	 */
	public static Message fromJson(JSONObject obj) {

		Message msg = null;
		if (obj != null) {
			msg = new Message();
			msg.setConversationId(JsonUtility.getJsonString(obj,
					KEY_CONVERSATION_ID, null));
			msg.setUserId(JsonUtility.getJsonString(obj, KEY_USER_ID, null));
			msg.setText(JsonUtility.getJsonString(obj, KEY_TEXT, null));
			msg.setDeviceFlag(JsonUtility.getJsonString(obj,
					KEY_DECIE_FLAG, null));
			JSONObject userObj = JsonUtility.getJsonObject(obj, KEY_USER,
					null);
			msg.setUser(User.fromJsonObject(userObj));
			msg.setSeen(JsonUtility.getJsonBoolean(obj, KEY_IS_SEEN,
					false));
			msg.setMine(JsonUtility.getJsonBoolean(obj, KEY_IS_MINE,
					false));
			msg.setCreateDate(JsonUtility.getJsonString(obj,
					KEY_CREATE_DATE, null));
		}
		return msg;
	}

	/**
	 * Returns null for a null array and an empty list for an empty one. Elements for which
	 * getArrayObject gives null are dropped, because fromJson returns null for them, so the list
	 * can be shorter than the array. For example, three elements where index 1 yields null give a
	 * list of two.
	 */
	public static List<Message> fromArray(JSONArray array) {

		List<Message> list = null;
		if (array != null) {
			int count = array.length();
			list = new ArrayList<Message>(count);
			for (int i = 0; i < count; i++) {
				JSONObject obj = JsonUtility.getArrayObject(array, i, null);
				Message msg = fromJson(obj);
				if (msg != null) {
					list.add(msg);
				}
			}
		}
		return list;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeviceFlag() {
		return deviceFlag;
	}

	public void setDeviceFlag(String deviceFlag) {
		this.deviceFlag = deviceFlag;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isSeen() {
		return isSeen;
	}

	public void setSeen(boolean isSeen) {
		this.isSeen = isSeen;
	}

	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(getConversationId());
		dest.writeString(getUserId());
		dest.writeString(getText());
		dest.writeString(getType());
		dest.writeString(getDeviceFlag());
		// User is written as a nested Parcelable, so the reading side must pass a class loader
		// that can find User.
		dest.writeParcelable(getUser(), flags);
		// Booleans are encoded as 1 or 0; the reader treats only 1 as true.
		dest.writeInt(isSeen() ? 1 : 0);
		dest.writeInt(isMine() ? 1 : 0);
		dest.writeString(getCreateDate());
	}

	/**
	 * Reads in exactly the order writeToParcel writes: five strings, the user, two ints, then the
	 * date. Reordering either side shifts every later field.
	 */
	public Message(Parcel source) {

		setConversationId(source.readString());
		setUserId(source.readString());
		setText(source.readString());
		setType(source.readString());
		setDeviceFlag(source.readString());
		setUser(source.readParcelable(User.class.getClassLoader()));
		setSeen(source.readInt() == 1);
		setMine(source.readInt() == 1);
		setCreateDate(source.readString());
	}

	/**
	 * Android finds this field by name to rebuild messages from a Parcel, and each call goes
	 * through the Parcel constructor.
	 */
	public static final Creator<Message> CREATOR = new Creator<Message>() {

		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	/**
	 * Returns true at the first element whose conversation id equals msg's, and false for an empty
	 * list. The list and msg must be non-null, and each element visited must have a non-null
	 * conversation id, since equals is called on it.
	 */
	public static boolean containsId(List<Message> list, Message msg) {
		for (Message message : list) {
			if (message.getConversationId().equals(msg.getConversationId())) {
				return true;
			}
		}
		return false;
	}
}
