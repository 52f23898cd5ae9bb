/*
 * Holds one conversation entry: its ids, text, type, device flag, seen and mine flags, creation
 * date, and a nested Event and User. Instances come only from fromJson, which reads a JSONObject,
 * or from the Parcel constructor through CREATOR. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, so either side changes only together with the other.
 * fromArray builds a list from a JSONArray by running fromJson on each element. sortDescending
 * orders a list by numeric conversation id, largest first.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class Conversation extends BaseObject implements Parcelable {

    /**
     * JSON keys that fromJson reads; the conversation and user ids come from "mId" and "mUId", not
     * from keys named after the fields.
     */
    private static final String KEY_CONVERSATION_ID = "mId";
    private static final String KEY_USER_ID         = "mUId";
    private static final String KEY_TEXT            = "text";
    private static final String KEY_TYPE            = "type";
    private static final String KEY_DECIE_FLAG      = "device_flag";
    private static final String KEY_EVENT           = "event";
    private static final String KEY_USER            = "user";
    private static final String KEY_IS_SEEN         = "is_seen";
    private static final String KEY_IS_MINE         = "is_mine";
    private static final String KEY_CREATE_DATE     = "create_date";

    private String conversationId;
    private String userId;
    private String text;
    private String type;
    private String deviceFlag;
    private Event event;
    private User user;
    private boolean isSeen;
    private boolean isMine;
    private String createDate;

    /**
     * Private, so outside callers cannot build an empty Conversation; they go through fromJson or
     * the Parcel path.
     */
    private Conversation() {

    }

    @Override
    protected String getLogTag() {
        return Conversation.class.getSimpleName();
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
     * Reads values in exactly the order writeToParcel writes them: five strings, Event, User, two
     * ints, then the date string.
     */
    public Conversation(Parcel parcel) {
        setConversationId(parcel.readString());
        setUserId(parcel.readString());
        setText(parcel.readString());
        setType(parcel.readString());
        setDeviceFlag(parcel.readString());
        setEvent(parcel.readParcelable(Event.class.getClassLoader()));
        setUser(parcel.readParcelable(User.class.getClassLoader()));
        // Only an int of 1 decodes as true; 0 or any other value gives false.
        setSeen(parcel.readInt() == 1);
        setMine(parcel.readInt() == 1);
        setCreateDate(parcel.readString());
    }

    /**
     * Returns null for a null object; otherwise every field is set, with null as the default
     * argument for strings and false for the two flags.
     */
    public static Conversation fromJson(JSONObject obj) {
        Conversation conversation = null;

        if (obj != null) {
            conversation = new Conversation();

            conversation.setConversationId(
                    JsonUtility.getJsonString(obj, KEY_CONVERSATION_ID, null));

            conversation.setUserId(
                    JsonUtility.getJsonString(obj, KEY_USER_ID, null));

            conversation.setText(
                    JsonUtility.getJsonString(obj, KEY_TEXT, null));

            conversation.setType(
                    JsonUtility.getJsonString(obj, KEY_TYPE, null));

            conversation.setDeviceFlag(
                    JsonUtility.getJsonString(obj, KEY_DECIE_FLAG, null));

            // When the event lookup yields null, Event.fromJson returns null, so the conversation
            // is kept with a null event.
            JSONObject eventObj =
                    JsonUtility.getJsonObject(obj, KEY_EVENT, null);
            conversation.setEvent(Event.fromJson(eventObj));

            JSONObject userObj =
                    JsonUtility.getJsonObject(obj, KEY_USER, null);
            conversation.setUser(User.fromJsonObject(userObj));

            conversation.setSeen(
                    JsonUtility.getJsonBoolean(obj, KEY_IS_SEEN, false));

            conversation.setMine(
                    JsonUtility.getJsonBoolean(obj, KEY_IS_MINE, false));

            conversation.setCreateDate(
                    JsonUtility.getJsonString(obj, KEY_CREATE_DATE, null));
        }

        return conversation;
    }

    /**
     * A null array gives null, not an empty list, so callers must check. An empty array gives an
     * empty list.
     */
    public static List<Conversation> fromArray(JSONArray array) {
        List<Conversation> conversations = null;
        if (array != null) {
            int size = array.length();
            conversations = new ArrayList<Conversation>(size);
            for (int i = 0; i < size; i++) {
                JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                Conversation conversation = Conversation.fromJson(obj);

                // Elements for which fromJson returns null are dropped, so the list can be shorter
                // than the array.
                if (conversation != null) {
                    conversations.add(conversation);
                }
            }
        }

        return conversations;
    }

    /**
     * Order here is the contract with the Parcel constructor; adding or reordering a field means
     * changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getConversationId());
        dest.writeString(getUserId());
        dest.writeString(getText());
        dest.writeString(getType());
        dest.writeString(getDeviceFlag());
        // writeParcelable stores each object's class, so the constructor can rebuild Event and
        // User with their own class loaders.
        dest.writeParcelable(getEvent(), flags);
        dest.writeParcelable(getUser(), flags);
        // Booleans travel as ints, 1 for true and 0 for false.
        dest.writeInt(isSeen() ? 1: 0);
        dest.writeInt(isMine() ? 1: 0);
        dest.writeString(getCreateDate());
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceFlag() {
        return deviceFlag;
    }

    public void setDeviceFlag(String deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Used by Android to rebuild conversations from a Parcel, one at a time or as a typed array.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {

        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * Sorts the given list in place; each conversation id must parse as an int, or Integer.valueOf
     * throws and the sort stops.
     */
    public static final void sortDescending(List<Conversation> conversations){
        Comparator<Conversation> comparator = new Comparator<Conversation>() {

            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                // Subtracting lhs from rhs puts higher ids first: for ids "5" and "12", compare(5,
                // 12) = 12 - 5 = 7 > 0, so "12" sorts ahead of "5".
                return Integer.valueOf(
                        rhs.getConversationId()) - Integer.valueOf(
                                lhs.getConversationId());
            }
        };

        // Collections.sort is stable, so conversations with equal ids keep their earlier relative
        // order.
        Collections.sort(conversations, comparator);
    }
}
