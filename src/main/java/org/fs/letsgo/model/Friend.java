/*
 * Holds a friend's profile as eleven strings: id, names, birthday, home town, gender, post count,
 * three picture sizes and an about text. Instances come only from fromJsonObject or from the
 * Parcel constructor through CREATOR. fromJsonArray builds a list by applying fromJsonObject to
 * each element of a JSONArray. The Parcel constructor and writeToParcel share one field order, so
 * a change to one must be made in the other.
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

public class Friend extends BaseObject implements Parcelable {

    /**
     * JSON keys read by fromJsonObject; the id key is capitalised "Id", and the picture fields
     * read "photo_big", "photo_mid" and "photo_small".
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LONG_NAME = "long_name";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_MAIN_TOWN = "main_town";
    private static final String KEY_GENDER = "gender";
    /**
     * The post count is read and stored as a string, so no number parsing happens here.
     */
    private static final String KEY_TOTAL_POSTS = "total_posts";
    private static final String KEY_PICTURE_BIG = "photo_big";
    private static final String KEY_PICTURE_MID = "photo_mid";
    private static final String KEY_PICTURE_SMALL = "photo_small";
    private static final String KEY_ABOUT = "about";

    private String id;
    private String name;
    private String longName;
    private String birthday;
    private String mainTown;
    private String gender;
    private String totalPost;
    private String pictureBig;
    private String pictureMid;
    private String pictureSmall;
    private String about;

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
     * Private, so a Friend is only made by fromJsonObject or the Parcel constructor.
     */
    private Friend() {

    }

    /**
     * Reads the eleven strings in the exact order writeToParcel writes them; a mismatch shifts
     * every later value into the wrong field.
     */
    public Friend(Parcel parcel) {
        setId(parcel.readString());
        setName(parcel.readString());
        setLongName(parcel.readString());
        setBirthday(parcel.readString());
        setMainTown(parcel.readString());
        setGender(parcel.readString());
        setTotalPost(parcel.readString());
        setPictureBig(parcel.readString());
        setPictureMid(parcel.readString());
        setPictureSmall(parcel.readString());
        setAbout(parcel.readString());
    }

    /**
     * Writes all eleven fields as strings; this order is the contract with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeString(getLongName());
        dest.writeString(getBirthday());
        dest.writeString(getMainTown());
        dest.writeString(getGender());
        dest.writeString(getTotalPost());
        dest.writeString(getPictureBig());
        dest.writeString(getPictureMid());
        dest.writeString(getPictureSmall());
        dest.writeString(getAbout());
    }

    /**
     * A null array gives null, not an empty list, and an empty array gives an empty list. Elements
     * for which fromJsonObject returns null are skipped, so the result can hold fewer friends than
     * the array length.
     */
    public static List<Friend> fromJsonArray(JSONArray array) {
        List<Friend> friends = null;
        if (array != null) {
            int size = array.length();
            friends = new ArrayList<Friend>(size);

            for (int i = 0; i < size; i++) {
                JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                Friend friend = Friend.fromJsonObject(obj);

                if (friend != null) {
                    friends.add(friend);
                }
            }
        }

        return friends;
    }

    /**
     * Returns null for a null object; otherwise every field is read, with null as the default
     * argument, so a missing key leaves that field unset.
     */
    public static Friend fromJsonObject(JSONObject obj) {
        Friend friend = null;

        if (obj != null) {
            friend = new Friend();

            friend.setId(
                    JsonUtility.getJsonString(obj, KEY_ID, null));

            friend.setName(
                    JsonUtility.getJsonString(obj, KEY_NAME, null));

            friend.setLongName(
                    JsonUtility.getJsonString(obj, KEY_LONG_NAME, null));

            friend.setBirthday(
                    JsonUtility.getJsonString(obj, KEY_BIRTHDAY, null));

            friend.setMainTown(
                    JsonUtility.getJsonString(obj, KEY_MAIN_TOWN, null));

            friend.setGender(
                    JsonUtility.getJsonString(obj, KEY_GENDER, null));

            // "total_posts" is read as a string, matching the String type of totalPost.
            friend.setTotalPost(
                    JsonUtility.getJsonString(obj, KEY_TOTAL_POSTS, null));

            friend.setPictureBig(
                    JsonUtility.getJsonString(obj, KEY_PICTURE_BIG, null));

            friend.setPictureMid(
                    JsonUtility.getJsonString(obj, KEY_PICTURE_MID, null));

            friend.setPictureSmall(
                    JsonUtility.getJsonString(obj, KEY_PICTURE_SMALL, null));

            friend.setAbout(
                    JsonUtility.getJsonString(obj, KEY_ABOUT, null));
        }

        return friend;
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

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMainTown() {
        return mainTown;
    }

    public void setMainTown(String mainTown) {
        this.mainTown = mainTown;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTotalPost() {
        return totalPost;
    }

    public void setTotalPost(String totalPost) {
        this.totalPost = totalPost;
    }

    public String getPictureBig() {
        return pictureBig;
    }

    public void setPictureBig(String pictureBig) {
        this.pictureBig = pictureBig;
    }

    public String getPictureMid() {
        return pictureMid;
    }

    public void setPictureMid(String pictureMid) {
        this.pictureMid = pictureMid;
    }

    public String getPictureSmall() {
        return pictureSmall;
    }

    public void setPictureSmall(String pictureSmall) {
        this.pictureSmall = pictureSmall;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Android calls this to rebuild a Friend from a Parcel or to size a typed array.
     */
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {

        @Override
        public Friend createFromParcel(Parcel input) {
            return new Friend(input);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
