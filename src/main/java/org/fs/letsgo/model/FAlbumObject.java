/*
 * Holds one photo album record: id, cover photo, photo count, link and name. fromJsonObject reads
 * a JSONObject, and fromJsonArray applies it to each element of an array. The Parcel constructor
 * and writeToParcel exchange the same five values in one fixed order, with the count as an int.
 * CREATOR lets Android rebuild albums from a Parcel.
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

public class FAlbumObject extends BaseObject implements Parcelable {

    /**
     * Public so other code can refer to the same JSON field names that fromJsonObject reads.
     */
    public static final String KEY_ID = "id";

    public static final String KEY_COVER_PHOTO = "cover_photo";

    public static final String KEY_COUNT = "count";

    public static final String KEY_LINK = "link";

    public static final String KEY_NAME = "name";

    private String id;

    private String coverPhoto;

    /**
     * Numeric, unlike the other fields, so it crosses the Parcel as an int, not a string.
     */
    private int count;

    private String link;

    private String name;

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

    public FAlbumObject() {

    }

    /**
     * The third value read is the int count; the order must match writeToParcel exactly or later
     * fields shift.
     */
    public FAlbumObject(Parcel parcel) {
        setId(parcel.readString());
        setCoverPhoto(parcel.readString());
        setCount(parcel.readInt());
        setLink(parcel.readString());
        setName(parcel.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getCoverPhoto());
        dest.writeInt(getCount());
        dest.writeString(getLink());
        dest.writeString(getName());
    }

    /**
     * Null input gives null; otherwise each field is read, with null as the string default and 0
     * for count.
     */
    public static FAlbumObject fromJsonObject(JSONObject obj) {
        FAlbumObject fo = null;

        if (obj != null) {
            fo = new FAlbumObject();

            fo.setId(
                    JsonUtility.getJsonString(obj, KEY_ID, null));

            fo.setCoverPhoto(
                    JsonUtility.getJsonString(obj, KEY_COVER_PHOTO, null));

            // With 0 as the default argument, an album with no "count" entry reports zero photos.
            fo.setCount(
                    JsonUtility.getJsonInteger(obj, KEY_COUNT, 0));

            fo.setLink(
                    JsonUtility.getJsonString(obj, KEY_LINK, null));

            fo.setName(
                    JsonUtility.getJsonString(obj, KEY_NAME, null));
        }

        return fo;
    }

    /**
     * A null array gives null, not an empty list. Elements whose fromJsonObject result is null are
     * left out.
     */
    public static List<FAlbumObject> fromJsonArray(JSONArray array) {
        List<FAlbumObject> fos = null;

        if (array != null) {
            int size = array.length();
            fos = new ArrayList<FAlbumObject>(size);

            for (int i = 0; i < size; i++) {
                JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                FAlbumObject fo = FAlbumObject.fromJsonObject(obj);

                if (fo != null) {
                    fos.add(fo);
                }
            }
        }

        return fos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Rebuilds albums through the Parcel constructor, or makes an empty typed array of the
     * requested size.
     */
    public static final Creator<FAlbumObject> CREATOR = new Creator<FAlbumObject>() {

        @Override
        public FAlbumObject createFromParcel(Parcel source) {
            return new FAlbumObject(source);
        }

        @Override
        public FAlbumObject[] newArray(int size) {
            return new FAlbumObject[size];
        }
    };
}
