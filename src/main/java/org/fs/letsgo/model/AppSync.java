/*
 * Holds the result of an app sync response: version text, a force-update flag, the category list
 * and a list of api strings. fromJsonObject is the way to build one from JSON, since the
 * no-argument constructor is private. The Parcel constructor and writeToParcel carry the same five
 * values in one order.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.fs.letsgo.util.StringUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppSync extends BaseObject implements Parcelable {

	private static final String KEY_APP_VERSION = "app_version", KEY_VERSION_INFO = "version_info", KEY_FORCE_UPDATE = "force_update",
			KEY_CATEGORY = "category", KEY_APIS = "apis";

	private String appVersion;
	private String versionInfo;
	private boolean forceUpdate;
	private List<Category> categoryList;
	private List<String> apis;

	public static AppSync fromJsonObject(JSONObject json) {
		AppSync appSync = null;
		if (json != null) {
			appSync = new AppSync();
			appSync.setAppVersion(JsonUtility.getJsonString(json, KEY_APP_VERSION, null));
			appSync.setVersionInfo(JsonUtility.getJsonString(json, KEY_VERSION_INFO, null));
			// A missing force_update key reads as false.
			appSync.setForceUpdate(JsonUtility.getJsonBoolean(json, KEY_FORCE_UPDATE, false));
			// Category.fromJsonArray returns null for a missing category array; otherwise it puts
			// an All Categories entry with id -1 first.
			appSync.setCategoryList(Category.fromJsonArray(JsonUtility.getJsonArray(json, KEY_CATEGORY, null)));
			// Defaulting to an empty array lets the loop run zero times when apis is absent.
			JSONArray arrayString = JsonUtility.getJsonArray(json, KEY_APIS, new JSONArray());
			int sizeString = arrayString.length();
			List<String> list = new ArrayList<String>(sizeString);
			for (int i = 0; i < sizeString; i++) {
				String key = JsonUtility.getArrayString(arrayString, i, null);
				// Null or empty entries are dropped, so the list can be shorter than the array;
				// for example, ["a", "", "b"] gives two apis.
				if (!StringUtility.isNullOrEmpty(key)) {
					list.add(key);
				}
			}
			appSync.setApis(list);
		}
		return appSync;
	}

	private AppSync() {
	}

	public AppSync(Parcel input) {
		setAppVersion(input.readString());
		setVersionInfo(input.readString());
		// The boolean travels as an int: nonzero means true, which matches the 1 or 0 that
		// writeToParcel writes.
		setForceUpdate(input.readInt() != 0);
		// the parcel returns a Parcelable[], so it is copied into a Category[]
		Parcelable[] categories = input.readParcelableArray(Category.class.getClassLoader());
		setCategoryList(Arrays.asList(Arrays.copyOf(categories, categories.length, Category[].class)));
		// readStringList fills an existing list, so one is created first.
		apis = new ArrayList<String>();
		input.readStringList(apis);
	}

	public List<String> getApis() {
		return apis;
	}

	public void setApis(List<String> apis) {
		this.apis = apis;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	@Override
	protected String getLogTag() {
		return AppSync.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		output.writeString(getAppVersion());
		output.writeString(getVersionInfo());
		output.writeInt(isForceUpdate() ? 1 : 0);
		// Category elements are written with their own writeToParcel and read back as a
		// Parcelable[] in the constructor.
		output.writeParcelableArray(getCategoryList().toArray(new Category[0]), flags);
		output.writeStringList(apis);
	}

	/**
	 * Creator used by the framework to rebuild an AppSync from a Parcel.
	 */
	public static final Parcelable.Creator<AppSync> CREATOR = new Creator<AppSync>() {

		@Override
		public AppSync createFromParcel(Parcel source) {
			return new AppSync(source);
		}

		@Override
		public AppSync[] newArray(int size) {
			return new AppSync[size];
		}
	};

}
