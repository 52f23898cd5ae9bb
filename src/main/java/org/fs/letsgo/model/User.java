/*
 * Holds one user's profile as plain String fields, with every numeric and flag value kept as text.
 * It copies them to and from JSON through a single set of keys, and to and from a Parcel in a
 * fixed field order. Display helpers parse the distance, last-active and invite strings only when
 * asked. The category helpers turn the interests text, a JSON array of category ids, into the
 * Category list from AppUtil.getCategories() and back again. Nothing checks field values on the
 * way in, so a malformed value surfaces only when a helper parses it.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseObject implements Parcelable {

    /**
     * Parcelable entry point used to rebuild Users from a Parcel; createFromParcel hands the whole
     * parcel to the Parcel constructor, which reads fields in writeToParcel's order.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel user) {
            return new User(user);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
    /**
     * Keys shared by toJson and fromJsonObject, so changing one changes both reading and writing.
     * JSON keys match case-sensitively, so "Id" will not match an "id" key.
     */
    private static final String KEY_ID = "Id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LONG_NAME = "long_name";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_MAIN_TOWN = "main_town";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_TOTAL_POSTS = "total_post";
    private static final String KEY_PICTURE_BIG = "photo_big";
    private static final String KEY_PICTURE_MID = "photo_mid";
    private static final String KEY_PICTURE_SMALL = "photo_small";
    private static final String KEY_ABOUT = "about";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_INTERESTS = "interests";
    private static final String KEY_USER_INTERESTS = "user_interests";
    private static final String KEY_MIN_AGE = "min_age";
    private static final String KEY_MAX_AGE = "max_age";
    private static final String KEY_INVITE_ON = "hasInviteOn";
    private static final String KEY_LAST_ACTIVE = "last_active";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PROMO = "promo";
    private static final String KEY_REFERER = "referer";
    private static final String KEY_PUSH = "push";
    private static final String KEY_PUSH_RESPOND = "push_respond";
    private static final String KEY_PUSH_INVITE = "push_invite";
    private static final String KEY_PUSH_INVITATION = "push_invitation";
    private static final String KEY_PUSH_MESSAGES = "push_messages";
    private static final String KEY_PUSH_NEAR_POSTS = "push_near_posts";
    /**
     * Every field stays null until set. Numeric and boolean-like values such as distance,
     * lastActive and hasInviteOn are parsed only by the helper methods near the end of the class.
     */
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
    private String distance;
    /**
     * JSON array text of category ids, in the form setCategories writes, e.g. ["2","5"];
     * getCategories reads this raw field rather than the trimming getter.
     */
    private String interests;
    private String userInterests;
    private String minAge;
    private String maxAge;
    private String hasInviteOn;
    private String lastActive;
    private String email;
    private String promo;
    private String referer;
    /**
     * Push notification preferences are carried as opaque strings under the push keys; nothing in
     * this class parses them.
     */
    private String allowNotifications;
    private String allowNotificationResponds;
    private String allowNotificationInvites;
    private String allowNotificationInvitations;
    private String allowNotificationMessages;
    private String allowNotificationNearByPosts;


    /**
     * Builds the object through the getters, so interests and userInterests go out trimmed. With
     * Android's org.json, put with a null value removes the key, so fields that are still null are
     * left out of the result. On a JSONException the stack trace is printed and the partly filled
     * object is returned, not null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_ID, getId());
            jsonObject.put(KEY_NAME, getName());
            jsonObject.put(KEY_LONG_NAME, getLongName());
            jsonObject.put(KEY_BIRTHDAY, getBirthday());
            jsonObject.put(KEY_MAIN_TOWN, getMainTown());
            jsonObject.put(KEY_GENDER, getGender());
            jsonObject.put(KEY_TOTAL_POSTS, getTotalPost());
            jsonObject.put(KEY_PICTURE_BIG, getPictureBig());
            jsonObject.put(KEY_PICTURE_MID, getPictureMid());
            jsonObject.put(KEY_PICTURE_SMALL, getPictureSmall());
            jsonObject.put(KEY_ABOUT, getAbout());
            jsonObject.put(KEY_DISTANCE, getDistance());
            jsonObject.put(KEY_INTERESTS, getInterests());
            jsonObject.put(KEY_USER_INTERESTS, getUserInterests());
            jsonObject.put(KEY_MIN_AGE, getMinAge());
            jsonObject.put(KEY_MAX_AGE, getMaxAge());
            jsonObject.put(KEY_INVITE_ON, getHasInviteOn());
            jsonObject.put(KEY_LAST_ACTIVE, getLastActive());
            jsonObject.put(KEY_EMAIL, getEmail());
            jsonObject.put(KEY_PROMO, getPromo());
            jsonObject.put(KEY_REFERER, getReferer());
            jsonObject.put(KEY_PUSH, getAllowNotifications());
            jsonObject.put(KEY_PUSH_RESPOND, getAllowNotificationResponds());
            jsonObject.put(KEY_PUSH_INVITE, getAllowNotificationInvites());
            jsonObject.put(KEY_PUSH_INVITATION, getAllowNotificationInvitations());
            jsonObject.put(KEY_PUSH_MESSAGES, getAllowNotificationMessages());
            jsonObject.put(KEY_PUSH_NEAR_POSTS, getAllowNotificationNearByPosts());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Leaves every field null; fromJsonObject uses it before setting each field from the JSON.
     */
    public User() {

    }

    /**
     * Must read exactly as many strings, in exactly the order, that writeToParcel writes.
     * Inserting a field in one method but not at the same position in the other shifts every later
     * value into the wrong field.
     */
    public User(Parcel in) {
        setId(in.readString());
        setName(in.readString());
        setLongName(in.readString());
        setBirthday(in.readString());
        setMainTown(in.readString());
        setGender(in.readString());
        setTotalPost(in.readString());
        setPictureBig(in.readString());
        setPictureMid(in.readString());
        setPictureSmall(in.readString());
        setAbout(in.readString());
        setDistance(in.readString());
        setInterests(in.readString());
        setUserInterests(in.readString());
        setMinAge(in.readString());
        setMaxAge(in.readString());
        setHasInviteOn(in.readString());
        setLastActive(in.readString());
        setEmail(in.readString());
        setPromo(in.readString());
        setReferer(in.readString());
        setAllowNotifications(in.readString());
        setAllowNotificationResponds(in.readString());
        setAllowNotificationInvites(in.readString());
        setAllowNotificationInvitations(in.readString());
        setAllowNotificationMessages(in.readString());
        setAllowNotificationNearByPosts(in.readString());
    }

    /**
     * Flags are ignored. Interests and userInterests are written through their trimming getters,
     * so a parcel round trip drops surrounding whitespace from them.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getId());
        out.writeString(getName());
        out.writeString(getLongName());
        out.writeString(getBirthday());
        out.writeString(getMainTown());
        out.writeString(getGender());
        out.writeString(getTotalPost());
        out.writeString(getPictureBig());
        out.writeString(getPictureMid());
        out.writeString(getPictureSmall());
        out.writeString(getAbout());
        out.writeString(getDistance());
        out.writeString(getInterests());
        out.writeString(getUserInterests());
        out.writeString(getMinAge());
        out.writeString(getMaxAge());
        out.writeString(getHasInviteOn());
        out.writeString(getLastActive());
        out.writeString(getEmail());
        out.writeString(getPromo());
        out.writeString(getReferer());
        out.writeString(getAllowNotifications());
        out.writeString(getAllowNotificationResponds());
        out.writeString(getAllowNotificationInvites());
        out.writeString(getAllowNotificationInvitations());
        out.writeString(getAllowNotificationMessages());
        out.writeString(getAllowNotificationNearByPosts());
    }

    /**
     * A null array gives null, not an empty list. Entries that JsonUtility.getArrayObject cannot
     * return as an object fall back to null, fromJsonObject maps them to null, and they are
     * skipped, so the list can be shorter than the array.
     */
    public static List<User> fromJsonArray(JSONArray jsonarray) {
        List<User> list = null;
        if (jsonarray != null) {
            int count = jsonarray.length();
            list = new ArrayList<User>(count);
            for (int i = 0; i < count; i++) {
                JSONObject jsonobject = JsonUtility.getArrayObject(jsonarray, i, null);
                User user = fromJsonObject(jsonobject);
                if (user != null) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * Returns null for null input. Otherwise every key is looked up with null as the fallback, so
     * a key absent from the JSON leaves that field null rather than failing.
     */
    public static User fromJsonObject(JSONObject jsonobject) {
        User user = null;
        if (jsonobject != null) {
            user = new User();
            user.setId(JsonUtility.getJsonString(jsonobject, KEY_ID, null));
            user.setName(JsonUtility.getJsonString(jsonobject, KEY_NAME, null));
            user.setLongName(JsonUtility.getJsonString(jsonobject, KEY_LONG_NAME, null));
            user.setBirthday(JsonUtility.getJsonString(jsonobject, KEY_BIRTHDAY, null));
            user.setMainTown(JsonUtility.getJsonString(jsonobject, KEY_MAIN_TOWN, null));
            user.setGender(JsonUtility.getJsonString(jsonobject, KEY_GENDER, null));
            user.setTotalPost(JsonUtility.getJsonString(jsonobject, KEY_TOTAL_POSTS, null));
            user.setPictureBig(JsonUtility.getJsonString(jsonobject, KEY_PICTURE_BIG, null));
            user.setPictureMid(JsonUtility.getJsonString(jsonobject, KEY_PICTURE_MID, null));
            user.setPictureSmall(JsonUtility.getJsonString(jsonobject, KEY_PICTURE_SMALL, null));
            user.setAbout(JsonUtility.getJsonString(jsonobject, KEY_ABOUT, null));
            user.setDistance(JsonUtility.getJsonString(jsonobject, KEY_DISTANCE, null));
            user.setInterests(JsonUtility.getJsonString(jsonobject, KEY_INTERESTS, null));
            user.setUserInterests(JsonUtility.getJsonString(jsonobject, KEY_USER_INTERESTS, null));
            user.setMinAge(JsonUtility.getJsonString(jsonobject, KEY_MIN_AGE, null));
            user.setMaxAge(JsonUtility.getJsonString(jsonobject, KEY_MAX_AGE, null));
            user.setHasInviteOn(JsonUtility.getJsonString(jsonobject, KEY_INVITE_ON, null));
            user.setLastActive(JsonUtility.getJsonString(jsonobject, KEY_LAST_ACTIVE, null));
            user.setEmail(JsonUtility.getJsonString(jsonobject, KEY_EMAIL, null));
            user.setPromo(JsonUtility.getJsonString(jsonobject, KEY_PROMO, null));
            user.setReferer(JsonUtility.getJsonString(jsonobject, KEY_REFERER, null));
            user.setAllowNotifications(JsonUtility.getJsonString(jsonobject, KEY_PUSH, null));
            user.setAllowNotificationResponds(JsonUtility.getJsonString(jsonobject, KEY_PUSH_RESPOND, null));
            user.setAllowNotificationInvites(JsonUtility.getJsonString(jsonobject, KEY_PUSH_INVITE, null));
            user.setAllowNotificationInvitations(JsonUtility.getJsonString(jsonobject, KEY_PUSH_INVITATION, null));
            user.setAllowNotificationMessages(JsonUtility.getJsonString(jsonobject, KEY_PUSH_MESSAGES, null));
            user.setAllowNotificationNearByPosts(JsonUtility.getJsonString(jsonobject, KEY_PUSH_NEAR_POSTS, null));
        }
        return user;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Trims only on the way out; the stored value keeps any whitespace it was set with.
     */
    public String getInterests() {
        return interests == null ? null : interests.trim();
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    /**
     * Same trimming rule as getInterests: null stays null and the field itself is left untouched.
     */
    public String getUserInterests() {
        return userInterests == null ? null : userInterests.trim();
    }

    public void setUserInterests(String userInterests) {
        this.userInterests = userInterests;
    }

    public String getMinAge() {
        return minAge;
    }

    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public String getHasInviteOn() {
        return hasInviteOn;
    }

    public void setHasInviteOn(String hasInviteOn) {
        this.hasInviteOn = hasInviteOn;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getAllowNotifications() {
        return allowNotifications;
    }

    public void setAllowNotifications(String allowNotifications) {
        this.allowNotifications = allowNotifications;
    }

    public String getAllowNotificationResponds() {
        return allowNotificationResponds;
    }

    public void setAllowNotificationResponds(String allowNotificationResponds) {
        this.allowNotificationResponds = allowNotificationResponds;
    }

    public String getAllowNotificationInvites() {
        return allowNotificationInvites;
    }

    public void setAllowNotificationInvites(String allowNotificationInvites) {
        this.allowNotificationInvites = allowNotificationInvites;
    }

    public String getAllowNotificationInvitations() {
        return allowNotificationInvitations;
    }

    public void setAllowNotificationInvitations(String allowNotificationInvitations) {
        this.allowNotificationInvitations = allowNotificationInvitations;
    }

    public String getAllowNotificationMessages() {
        return allowNotificationMessages;
    }

    public void setAllowNotificationMessages(String allowNotificationMessages) {
        this.allowNotificationMessages = allowNotificationMessages;
    }

    public String getAllowNotificationNearByPosts() {
        return allowNotificationNearByPosts;
    }

    public void setAllowNotificationNearByPosts(String allowNotificationNearByPosts) {
        this.allowNotificationNearByPosts = allowNotificationNearByPosts;
    }

    /**
     * Hooks required by BaseObject: logging is switched off for this model and no tag is supplied.
     */
    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * No file descriptors are written into the parcel, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Null or empty distance gives "". A non-numeric value makes Double.valueOf throw
     * NumberFormatException, which is not caught here. Example: "0.4" gives the under-a-mile text,
     * "1" gives "1 mile away", and "37.8" is floored to 37.0. Because %s formats the Double, that
     * yields "37.0 miles away". Any value of 100 or more falls through to the last branch.
     */
    public String getDistanceSummary() {
        String strDistance = "";

        if (!TextUtils.isEmpty(distance)) {
            Double dDistance = Double.valueOf(distance);

            if (dDistance < 1) {
                strDistance = "Less than a mile away";
            } else if (dDistance == 1) {
                strDistance = "1 mile away";
            } else if (dDistance < 100) {
                strDistance = String.format("%s miles away", Math.floor(dDistance));
            } else {
                strDistance = "More then 100 miles away";
            }
        }

        return strDistance;
    }

    /**
     * Null or empty gives "". Otherwise the value is compared against increasing cutoffs, and the
     * first cutoff it is below picks the label. Example: "10" gives "Active now", "20" gives
     * "Active today", "2000" gives "Active yesterday", "3000" gives "Active last week" and "10080"
     * gives "More than a week". Non-numeric text throws NumberFormatException out of this method.
     */
    public String getLastActiveSummary() {

        String strLastActive = "";

        if (!TextUtils.isEmpty(lastActive)) {
            Double dLastActive = Double.valueOf(lastActive);

            if (dLastActive < 15) {
                strLastActive = "Active now";
            } else if (dLastActive < 1440) {
                strLastActive = "Active today";
            } else if (dLastActive < 2880) {
                strLastActive = "Active yesterday";
            } else if (dLastActive < 10080) {
                strLastActive = "Active last week";
            } else {
                strLastActive = "More than a week";
            }
        }
        return strLastActive;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "1", "yes" or null all give
     * false.
     */
    public boolean getInviteOn() {
        boolean value = false;
        if (!TextUtils.isEmpty(this.hasInviteOn)) {
            value = Boolean.valueOf(this.hasInviteOn).booleanValue();
        }
        return value;
    }

    /**
     * Starts from AppUtil.getCategories() and marks the category whose id equals each id in the
     * interests array, stopping at the first match for that id. It only ever sets selected to true
     * and never clears a flag. If interests is not a JSON array or holds a non-integer entry, the
     * exception is caught and printed. Marks made before that entry stay, and later ids are not
     * applied. Example: ["2","5"] marks the categories with ids 2 and 5.
     */
    public List<Category> getCategories() {

        List<Category> list = AppUtil.getCategories();
        if (!TextUtils.isEmpty(interests)) {
            try {
                JSONArray jsonArray = new JSONArray(interests);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = jsonArray.get(i).toString();
                    for (Category category : list) {
                        if (category.getId() == Integer.valueOf(value).intValue()) {
                            category.setSelected(true);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Result follows the order of the getCategories list, not the order of ids in interests.
     */
    public List<Category> getCategoriesSelected() {
        List<Category> list = getCategories();
        List<Category> selected = new ArrayList<Category>();
        for (Category category : list) {
            if (category.isSelected()) {
                selected.add(category);
            }
        }
        return selected;
    }

    /**
     * Uses only its argument, not this user's fields. Categories with id 0 or below are dropped,
     * and any whose clone throws CloneNotSupportedException are skipped after printing the trace.
     */
    public List<Category> getCategoriesClone(List<Category> originalList) {
        List<Category> list = new ArrayList<Category>();
        for (Category category : originalList) {
            try {
                if (category.getId() > 0) {
                    list.add(category.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Replaces interests entirely with the ids of the selected categories that have an id above 0,
     * stored as strings so getCategories can parse them back. A list with none selected stores
     * "[]", and a null list throws NullPointerException from the loop.
     */
    public void setCategories(List<Category> list) {
        JSONArray jsonArray = new JSONArray();
        for (Category objCategory : list) {
            try {
                if (objCategory.getId() > 0)
                    if (objCategory.isSelected()) {
                        jsonArray.put(String.valueOf(objCategory.getId()));
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setInterests(jsonArray.toString());
    }

    /**
     * Rebuilds the selected list, removes every entry whose id matches the given category, and
     * writes the rest back. Interests is rewritten even when nothing matched, which reorders ids
     * to follow the getCategories list. Example: stored ["5","2"] with removal of id 9 becomes
     * ["2","5"] if the category with id 2 comes first in that list.
     */
    public void removeCategories(Category objCategoryRemove) {
        List<Category> list = getCategoriesSelected();
        Iterator<Category> iter = list.iterator();
        while (iter.hasNext()) {
            Category objCategory = iter.next();
            if (objCategoryRemove.getId() == objCategory.getId()) {
                iter.remove();
            }
        }
        setCategories(list);
    }

    /**
     * Returns the first non-empty of big, mid and small. Small is returned as is, so the result
     * can still be null or empty when all three are unset.
     */
    public String getPictureBiggest() {
        return !TextUtils.isEmpty(pictureBig) ? pictureBig : !TextUtils.isEmpty(pictureMid) ? pictureMid : pictureSmall;
    }
}
