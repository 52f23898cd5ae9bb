/*
 * Holds a photo's id and the strings for its small, mid and big sizes. Instances are parsed from a
 * JSONObject or a JSONArray of them, built directly, or passed through Android Parcels.
 * getPictureBiggest chooses the largest size that is not empty. writeToParcel and the Parcel
 * constructor share an order that differs from the field declaration order.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class Photo extends BaseObject implements Parcelable {

	private static final String KEY_PHOTO_BIG = "photo_big";

	private static final String KEY_PHOTO_MID = "photo_mid";

	private static final String KEY_PHOTO_SMALL = "photo_small";

	private static final String KEY_PHOTO_ID = "Id";

	private String photoSmall;

	private String photoBig;

	private String photoMid;

	private String id;

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	/**
	 * Private, so within this class it is used only by fromJson, which then fills every field
	 * through setters.
	 */
	private Photo() {

	}

	/**
	 * Sets only the mid size; id, small and big stay null. getPictureBiggest then returns photoMid
	 * whenever it is non-empty.
	 */
	public Photo(String photoMid) {
		super();
		this.photoMid = photoMid;
	}

	public Photo(String id, String photoSmall, String photoMid, String photoBig) {
		super();
		this.id = id;
		this.photoSmall = photoSmall;
		this.photoMid = photoMid;
		this.photoBig = photoBig;
	}

	/**
	 * Returns null for a null object. Any missing key leaves its field null.
	 */
	public static Photo fromJson(JSONObject obj) {

		Photo photo = null;
		if (obj != null) {
			photo = new Photo();
			photo.setPhotoBig(JsonUtility.getJsonString(obj, KEY_PHOTO_BIG, null));
			photo.setPhotoMid(JsonUtility.getJsonString(obj, KEY_PHOTO_MID, null));
			photo.setPhotoSmall(JsonUtility.getJsonString(obj, KEY_PHOTO_SMALL,
					null));
			photo.setId(JsonUtility.getJsonString(obj, KEY_PHOTO_ID, null));
		}
		return photo;
	}

	/**
	 * Returns null for a null array and skips elements that give a null object. For example, [obj,
	 * null, obj] yields a list of two photos.
	 */
	public static List<Photo> fromArray(JSONArray array) {

		List<Photo> photoList = null;
		if (array != null) {
			int count = array.length();
			photoList = new ArrayList<Photo>(count);
			for (int i = 0; i < count; i++) {
				JSONObject obj = JsonUtility.getArrayObject(array, i, null);
				Photo photo = fromJson(obj);
				if (photo != null) {
					photoList.add(photo);
				}
			}
		}
		return photoList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoSmall() {
		return photoSmall;
	}

	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}

	public String getPhotoBig() {
		return photoBig;
	}

	public void setPhotoBig(String photoBig) {
		this.photoBig = photoBig;
	}

	public String getPhotoMid() {
		return photoMid;
	}

	public void setPhotoMid(String photoMid) {
		this.photoMid = photoMid;
	}

	/**
	 * Returns photoBig if it is non-empty, else photoMid if it is non-empty, else photoSmall as it
	 * is, which may itself be null or empty. TextUtils.isEmpty treats null and "" alike, so big ""
	 * with mid "m" and small "s" gives "m".
	 */
	public String getPictureBiggest() {

		String url = null;
		if (!TextUtils.isEmpty(photoBig)) {
			url = photoBig;
		} else if (!TextUtils.isEmpty(photoMid)) {
			url = photoMid;
		} else {
			url = photoSmall;
		}
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes big, mid, small, then id, not the field declaration order. The Parcel constructor
	 * must read in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(getPhotoBig());
		dest.writeString(getPhotoMid());
		dest.writeString(getPhotoSmall());
		dest.writeString(getId());
	}

	public Photo(Parcel source) {

		setPhotoBig(source.readString());
		setPhotoMid(source.readString());
		setPhotoSmall(source.readString());
		setId(source.readString());
	}

	/**
	 * Android finds this field by name to recreate photos from a Parcel, through the Parcel
	 * constructor.
	 */
	public static final Creator<Photo> CREATOR = new Creator<Photo>() {

		public Photo createFromParcel(Parcel source) {
			return new Photo(source);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
