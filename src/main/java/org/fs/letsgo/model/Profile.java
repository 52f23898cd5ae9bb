/*
 * Builds a user profile, with its photos and setting flags, from server JSON and carries it
 * between Android components as a Parcelable. fromJson reads the user fields from the same
 * top-level object as the flags and reads the photo list from the "photos" array. fromArray runs
 * fromJson on each array element. writeToParcel and the Parcel constructor must keep the same
 * field order: user, photos, then push, wall, vibrate and notification as 1 or 0 ints.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends BaseObject implements Parcelable {
	private static final String KEY_PHOTOS = "photos";
	private static final String KEY_POST_TO_WALL = "post_to_wall";
	private static final String KEY_PUSH = "push";

	private int distance;
	private boolean postToWall;
	private boolean push;
	private User user = null;
	private List<Photo> photos = null;
	private boolean vibrate;
	private boolean notification;

	/**
	 * Private, so outside code gets instances only through fromJson or a parcel.
	 */
	private Profile() {
	}

	public Profile(Parcel src) {
		setUser(src.readParcelable(User.class.getClassLoader()));
		// When the parcel holds no array, readParcelableArray returns null and photos stays null,
		// which matches a null list on the write side.
		Parcelable[] photos = src.readParcelableArray(Photo.class
				.getClassLoader());
		// the parcel hands back a Parcelable[], so the elements are copied into a Photo[]
		if (photos != null)
			setPhotos(Arrays.asList(Arrays.copyOf(photos, photos.length,
					Photo[].class)));
		// Each flag was written as 1 for true and 0 otherwise, so any other value reads as false.
		setPush(src.readInt() == 1);
		setPostToWall(src.readInt() == 1);
		setVibrate(src.readInt() == 1);
		setNotification(src.readInt() == 1);
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public boolean isPostToWall() {
		return postToWall;
	}

	public void setPostToWall(boolean postToWall) {
		this.postToWall = postToWall;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	/**
	 * Returns null for a null object. A missing "photos" array passes null to Photo.fromArray, and
	 * a missing "post_to_wall" or "push" gives false. Vibrate and notification are not read here,
	 * so they stay false.
	 */
	public static Profile fromJson(JSONObject jsonObject) {
		Profile result = null;
		if (jsonObject != null) {
			result = new Profile();
			result.setUser(User.fromJsonObject(jsonObject));
			JSONArray jsonPhotos = JsonUtility.getJsonArray(jsonObject,
					KEY_PHOTOS, null);
			result.setPhotos(Photo.fromArray(jsonPhotos));
			result.setPostToWall(JsonUtility.getJsonBoolean(jsonObject,
					KEY_POST_TO_WALL, false));
			result.setPush(JsonUtility.getJsonBoolean(jsonObject, KEY_PUSH,
					false));
		}
		return result;
	}

	/**
	 * Returns null for a null array. An element that yields no Profile is skipped, so three
	 * entries with a null middle one give a list of two.
	 */
	public static List<Profile> fromArray(JSONArray jsonArray) {
		List<Profile> result = null;
		if (jsonArray != null) {
			int length = jsonArray.length();
			result = new ArrayList<Profile>(length);
			for (int i = 0; i < length; i++) {
				JSONObject jsonProfile = JsonUtility.getArrayObject(jsonArray,
						i, null);
				Profile profile = Profile.fromJson(jsonProfile);
				if (profile != null)
					result.add(profile);
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(getUser(), flags);
		List<Photo> photoList = getPhotos();
		// toArray turns the list into a typed array for writeParcelableArray, and a null list is
		// written as a null array.
		Photo[] photos = photoList != null ? photoList
				.toArray(new Photo[photoList.size()]) : null;
		dest.writeParcelableArray(photos, flags);
		dest.writeInt(isPush() ? 1 : 0);
		dest.writeInt(isPostToWall() ? 1 : 0);
		dest.writeInt(isVibrate() ? 1 : 0);
		dest.writeInt(isNotification() ? 1 : 0);
	}

	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		@Override
		public Profile createFromParcel(Parcel source) {
			return new Profile(source);
		}

		@Override
		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};
}
