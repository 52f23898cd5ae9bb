/*
 * Holds one photo as a single picture string. fromJsonObject picks a source from the "images"
 * array through getBestPictureAvailable and uses "picture" only when that choice is null or empty.
 * The choice depends on the running Android version. fromJsonArray runs fromJsonObject over an
 * array, and the Parcel path carries only the picture string.
 */
package org.fs.letsgo.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.fs.letsgo.util.StringUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class FPhoto extends BaseObject implements Parcelable {

    public static final String KEY_PICTURE = "picture";

    private String picture;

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

    public FPhoto() {

    }

    /**
     * Null input gives null; otherwise the result always has its picture set, possibly to null
     * when neither source nor "picture" yields a value.
     */
    public static FPhoto fromJsonObject(JSONObject obj) {
        FPhoto fPhoto = null;

        if (obj != null) {
            fPhoto = new FPhoto();

            // fall back to "picture" when no image source is available
            JSONArray images = JsonUtility.getJsonArray(obj, "images", null);
            String picture = getBestPictureAvailable(images);

            if (StringUtility.isNullOrEmpty(picture)) {
                fPhoto.setPicture(
                    JsonUtility.getJsonString(obj, KEY_PICTURE, null));
            } else {
                fPhoto.setPicture(picture);
            }
        }

        return fPhoto;
    }

    public static List<FPhoto> fromJsonArray(JSONArray array) {
        List<FPhoto> fPhotos = null;

        if (array != null) {
            int size = array.length();

            fPhotos = new ArrayList<FPhoto>(size);

            for (int i = 0; i < size; i++) {
                JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                FPhoto fPhoto = FPhoto.fromJsonObject(obj);

                if (fPhoto != null) {
                    fPhotos.add(fPhoto);
                }
            }
        }

        return fPhotos;
    }

    /**
     * Returns a "source" string from the images array, or null when the array is null or the
     * chosen entry is not an object.
     */
    static String getBestPictureAvailable(JSONArray array) {
        if (array != null) {
            // On KitKat and later only the first entry is looked at; earlier versions scan the
            // whole array by size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // return the first image
                JSONObject obj = JsonUtility.getArrayObject(array, 0, null);
                if (obj != null) {
                    return JsonUtility.getJsonString(obj, "source", null);
                }
            } else {
                int size = array.length();
                // take the last image at least 600 wide or high
                String source = "";
                for (int i = 0; i < size; i++) {
                    JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                    if (obj != null) {
                        int width = JsonUtility.getJsonInteger(obj, "width", 0);
                        int height = JsonUtility.getJsonInteger(obj, "height", 0);

                        // One dimension reaching 600 is enough: for widths 2048, 960, 480, the 960
                        // entry is the last match and wins. A later match replaces an earlier pick
                        // even when its source comes back empty.
                        if ((width >= 600) || (height >= 600)) {
                            source = JsonUtility.getJsonString(
                                    obj, "source", null);
                        }
                    }
                }

                // When no entry qualified, falls back to the first entry's source, the same pick
                // the newer-version branch makes.
                if (!StringUtility.isNullOrEmpty(source)) {
                    return source;
                } else {
                    JSONObject obj = JsonUtility.getArrayObject(array, 0, null);
                    if (obj != null) {
                        return JsonUtility.getJsonString(obj, "source", null);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    public FPhoto(Parcel parcel) {
        setPicture(parcel.readString());
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPicture());
    }

    public static final Creator<FPhoto> CREATOR = new Creator<FPhoto>() {

        @Override
        public FPhoto createFromParcel(Parcel source) {
            return new FPhoto(source);
        }

        @Override
        public FPhoto[] newArray(int size) {
            return new FPhoto[size];
        }
    };
}
