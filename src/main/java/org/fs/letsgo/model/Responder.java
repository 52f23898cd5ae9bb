/*
 * Represents a user who responded, with an invitation flag, an id and a creation date, parsed from
 * JSON and passed as a Parcelable. fromArray maps each JSON element through fromObject, which
 * reads the user from a nested "user" object. setInvited also records the first value it receives
 * in isInvitedOriginal. Later calls can change the current flag while isInvitedOriginal() still
 * reports the starting one.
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

public class Responder extends BaseObject implements Parcelable {
	private static final String KEY_USER = "user";
	private static final String KEY_IS_INVITED = "is_invited";
	private static final String KEY_ID = "Id";
	private static final String KEY_CREATE_DATE = "cDate";

	private String id;
	private String createDate;
	private boolean isInvited;
	private User user = null;
	/**
	 * Null until the first setInvited call; no later call changes it.
	 */
	private Boolean isInvitedOriginal = null;

	private Responder() {
	}

	public Responder(Parcel src) {
		// Calling setInvited here, first, fixes the parceled value as the original state of the
		// new object.
		setInvited(src.readInt() == 1);
		setCreateDate(src.readString());
		setId(src.readString());
		setUser(src.readParcelable(User.class.getClassLoader()));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the current flag, not the original one, so a copy built from this parcel treats
		// that current value as its original.
		dest.writeInt(isInvited ? 1 : 0);
		dest.writeString(getCreateDate());
		dest.writeString(getId());
		dest.writeParcelable(getUser(), flags);
	}

	/**
	 * Returns null for a null object. A missing "is_invited" gives false, and a missing "Id" or
	 * "cDate" gives null.
	 */
	public static Responder fromObject(JSONObject jsonResponder) {
		Responder result = null;
		if (jsonResponder != null) {
			result = new Responder();
			JSONObject jsonUser = JsonUtility.getJsonObject(jsonResponder,
					KEY_USER, null);
			result.setUser(User.fromJsonObject(jsonUser));
			result.setInvited(JsonUtility.getJsonBoolean(jsonResponder,
					KEY_IS_INVITED, false));
			result.setId(JsonUtility.getJsonString(jsonResponder, KEY_ID, null));
			result.setCreateDate(JsonUtility.getJsonString(jsonResponder,
					KEY_CREATE_DATE, null));
		}
		return result;
	}

	/**
	 * Returns null for a null array and skips elements for which no Responder is built, so the
	 * list can be shorter than the array.
	 */
	public static List<Responder> fromArray(JSONArray jsonArray) {
		List<Responder> result = null;
		if (jsonArray != null) {
			int length = jsonArray.length();
			result = new ArrayList<Responder>(length);
			for (int i = 0; i < length; i++) {
				JSONObject jsonResponder = JsonUtility.getArrayObject(jsonArray, i,
						null);
				Responder responder = fromObject(jsonResponder);
				if (responder != null)
					result.add(responder);
			}
		}
		return result;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isInvited() {
		return isInvited;
	}

	/**
	 * Example: after fromObject with is_invited true, setInvited(false) leaves isInvited() false
	 * and isInvitedOriginal() true.
	 */
	public void setInvited(boolean isInvited) {
		this.isInvited = isInvited;
		if (this.isInvitedOriginal == null)
			this.isInvitedOriginal = isInvited;
	}

	public boolean isInvitedOriginal() {
		// Returns false when setInvited has never been called.
		return isInvitedOriginal != null ? isInvitedOriginal.booleanValue()
				: false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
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

	public static final Parcelable.Creator<Responder> CREATOR = new Parcelable.Creator<Responder>() {
		@Override
		public Responder createFromParcel(Parcel source) {
			return new Responder(source);
		}

		@Override
		public Responder[] newArray(int size) {
			return new Responder[size];
		}
	};
}
