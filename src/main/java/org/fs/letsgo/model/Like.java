/*
 * Holds one liker's id, name and three photo sizes. Instances come only from fromJson or from the
 * Parcel constructor through CREATOR. fromArray turns a JSONArray into a list by calling fromJson
 * per element. The Parcel constructor and writeToParcel exchange the five strings in the same
 * order.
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

public class Like extends BaseObject implements Parcelable {

    /**
     * JSON keys read by fromJson; the id key here is lowercase "id", unlike the "Id" used by
     * Friend and Event.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHOTO_BIG = "photo_big";
    private static final String KEY_PHOTO_MID = "photo_mid";
    private static final String KEY_PHOTO_SMALL = "photo_small";

    private String id;
    private String name;
    private String photoBig;
    private String photoMid;
    private String photoSmall;

    /**
     * Private, so a Like can only be built from JSON or a Parcel.
     */
    private Like() {

    }

    /**
     * Gives BaseObject the simple class name as the log tag, and isLogEnabled below returns true.
     */
    @Override
    protected String getLogTag() {
        return Like.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads id, name and the big, mid and small photos in writeToParcel's order.
     */
    public Like(Parcel parcel) {
        setId(parcel.readString());
        setName(parcel.readString());
        setPhotoBig(parcel.readString());
        setPhotoMid(parcel.readString());
        setPhotoSmall(parcel.readString());
    }

    /**
     * Null input gives null; otherwise each of the five strings is read with null as the default
     * argument.
     */
    public static Like fromJson(JSONObject obj) {
        Like like = null;

        if (obj != null) {
            like = new Like();

            like.setId(
                    JsonUtility.getJsonString(obj, KEY_ID, null));

            like.setName(
                    JsonUtility.getJsonString(obj, KEY_NAME, null));

            like.setPhotoBig(
                    JsonUtility.getJsonString(obj, KEY_PHOTO_BIG, null));

            like.setPhotoMid(
                    JsonUtility.getJsonString(obj, KEY_PHOTO_MID, null));

            like.setPhotoSmall(
                    JsonUtility.getJsonString(obj, KEY_PHOTO_SMALL, null));
        }

        return like;
    }

    /**
     * Null array gives null; elements whose fromJson result is null are dropped from the list.
     */
    public static List<Like> fromArray(JSONArray array) {
        List<Like> likes = null;

        if (array != null) {
            int size = array.length();
            likes = new ArrayList<Like>(size);

            for (int i = 0; i < size; i++) {
                JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                Like like = Like.fromJson(obj);

                if (like != null) {
                    likes.add(like);
                }
            }
        }

        return likes;
    }

    /**
     * Order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeString(getPhotoBig());
        dest.writeString(getPhotoMid());
        dest.writeString(getPhotoSmall());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhotoSmall() {
        return photoSmall;
    }

    public void setPhotoSmall(String photoSmall) {
        this.photoSmall = photoSmall;
    }

    /**
     * Rebuilds a Like through the Parcel constructor, or makes a typed array of the requested
     * size.
     */
    public static final Creator<Like> CREATOR = new Creator<Like>() {

        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
