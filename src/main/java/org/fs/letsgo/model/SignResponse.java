/*
 * Holds the result of a sign request: the user, an auth token, a new-account flag, a response
 * string and an error flag. fromJsonObject reads the user and the token from nested "user" and
 * "token" objects. It sets hasErrors only when the "error" string is non-empty. Only user, token,
 * isNew and response go through the parcel, so a copy rebuilt from one reports hasErrors as false.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.fs.letsgo.util.StringUtility;
import org.json.JSONObject;

public class SignResponse extends BaseObject implements Parcelable {
	private static final String KEY_USER = "user";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_IS_NEW = "isNew";
	private static final String KEY_RESPONSE = "r";
	private static final String KEY_ERROR = "error";

	private User user;
	private Token token;
	private Boolean isNew;
	private String response;
	/**
	 * Starts false, so a response with no "error" key reads as having no errors.
	 */
	private Boolean hasErrors = false;

	private SignResponse() {
	}

	/**
	 * The read order (user, token, isNew, response) matches writeToParcel.
	 */
	public SignResponse(Parcel src) {
		setUser(src.readParcelable(User.class.getClassLoader()));
		setToken(src.readParcelable(Token.class.getClassLoader()));
		// isNew was written as 1 or 0, so this restores it as a non-null Boolean.
		setIsNew(src.readInt() == 1);
		setResponse(src.readString());
	}

	public static SignResponse fromJsonObject(JSONObject jsonObject) {
		SignResponse result = null;
		if (jsonObject != null) {
			result = new SignResponse();
			JSONObject jsonUser = JsonUtility.getJsonObject(jsonObject,
					KEY_USER, null);
			result.setUser(User.fromJsonObject(jsonUser));
			JSONObject jsonToken = JsonUtility.getJsonObject(jsonObject,
					KEY_TOKEN, null);
			result.setToken(Token.fromJsonObject(jsonToken));
			// A missing "isNew" key gives false rather than null.
			result.setIsNew(JsonUtility.getJsonBoolean(jsonObject, KEY_IS_NEW,
					false));
			// The response text comes from the short key "r" and is null when absent.
			result.setResponse(JsonUtility.getJsonString(jsonObject, KEY_RESPONSE,
					null));
			String error = JsonUtility.getJsonString(jsonObject, KEY_ERROR, null);
			// An absent key gives null. The flag is set to true only for a non-empty error string
			// and otherwise keeps its initial false.
			if (!StringUtility.isNullOrEmpty(error)){
				result.setHasErrors(!StringUtility.isNullOrEmpty(error));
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

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public Boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Boolean getHasErrors() {
		return hasErrors;
	}

	public void setHasErrors(Boolean hasErrors) {
		this.hasErrors = hasErrors;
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
		dest.writeParcelable(getUser(), flags);
		dest.writeParcelable(getToken(), flags);
		// true is written as 1 and false as 0, which the Parcel constructor turns back into a
		// Boolean.
		dest.writeInt(getIsNew() ? 1 : 0);
		dest.writeString(getResponse());
	}

	public static final Parcelable.Creator<SignResponse> CREATOR = new Parcelable.Creator<SignResponse>() {
		@Override
		public SignResponse createFromParcel(Parcel source) {
			return new SignResponse(source);
		}

		@Override
		public SignResponse[] newArray(int size) {
			return new SignResponse[size];
		}
	};
}
