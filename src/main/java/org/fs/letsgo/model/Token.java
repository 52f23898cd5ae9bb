/*
 * Holds an auth token string with its creation and expiry date strings, read from JSON, written
 * back to JSON and passed as a Parcelable. fromJsonObject and toJson use the same three keys, so a
 * parsed token is written out in the same shape. writeToParcel and the Parcel constructor both use
 * the order token, createDate, expireDate.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class Token extends BaseObject implements Parcelable {
	private static final String KEY_TOKEN = "token";
	private static final String KEY_CREATE_DATE = "create_date";
	private static final String KEY_EXPIRE_DATE = "expire_date";

	private String token = null;
	private String createDate = null;
	private String expireDate = null;

	private Token() {
	}

	public Token(Parcel src) {
		setToken(src.readString());
		setCreateDate(src.readString());
		setExpireDate(src.readString());
	}

	/**
	 * Returns null for a null object, and each missing key leaves its field null.
	 */
	public static Token fromJsonObject(JSONObject jsonToken) {
		Token result = null;
		if (jsonToken != null) {
			result = new Token();
			result.setToken(JsonUtility.getJsonString(jsonToken, KEY_TOKEN,
					null));
			result.setCreateDate(JsonUtility.getJsonString(jsonToken,
					KEY_CREATE_DATE, null));
			result.setExpireDate(JsonUtility.getJsonString(jsonToken,
					KEY_EXPIRE_DATE, null));
		}
		return result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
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

	/**
	 * With org.json, putting a null value removes the key, so a null field leaves that key out of
	 * the result. Any exception is swallowed and the object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put(KEY_TOKEN, getToken());
			result.put(KEY_CREATE_DATE, getCreateDate());
			result.put(KEY_EXPIRE_DATE, getExpireDate());
		} catch (Exception ex) {

		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three strings are written in the same order the Parcel constructor reads them.
		dest.writeString(getToken());
		dest.writeString(getCreateDate());
		dest.writeString(getExpireDate());
	}

	public static final Parcelable.Creator<Token> CREATOR = new Parcelable.Creator<Token>() {
		@Override
		public Token createFromParcel(Parcel source) {
			return new Token(source);
		}

		@Override
		public Token[] newArray(int size) {
			return new Token[size];
		}
	};
}
