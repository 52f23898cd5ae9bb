/*
 * Holds an event's id, title, description and status, and moves it between JSON, Parcel and back.
 * fromJson reads the id from "Id" first and falls back to "eId", while toJson writes only "Id".
 * fronArray builds a list by calling fromJson on each array element. The Parcel constructor and
 * writeToParcel keep the four strings in one shared order.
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
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends BaseObject implements Parcelable {

    /**
     * Two accepted spellings of the id key; fromJson tries KEY_ID and uses KEY_EVENT_ID only when
     * that gives an empty id.
     */
    private static final String KEY_EVENT_ID = "eId";
    private static final String KEY_ID = "Id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "desc";
    private static final String KEY_STATUS = "status";

    private String id;
    private String title;
    private String description;
    private String status;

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
     * Public, unlike most sibling types here, so callers can build an Event by hand and fill it
     * through setters.
     */
    public Event() {

    }

    /**
     * Reads id, title, description, status in the order writeToParcel writes them.
     */
    public Event(Parcel parcel) {
        setId(parcel.readString());
        setTitle(parcel.readString());
        setDescription(parcel.readString());
        setStatus(parcel.readString());
    }

    /**
     * Serializes id, status, title and description; returns null on failure.
     */
    public JSONObject toJson() {
        JSONObject obj = null;

        try {
            obj = new JSONObject();
            // The id goes only under "Id", so fromJson's first lookup finds it when reading this
            // output back.
            obj.put(KEY_ID, getId());
            obj.put(KEY_STATUS, getStatus());
            obj.put(KEY_TITLE, getTitle());
            obj.put(KEY_DESCRIPTION, getDescription());
        } catch (JSONException e) {
            obj = null;
        }

        return obj;
    }

    public static Event fromJson(JSONObject obj) {
        Event event = null;

        if (obj != null) {
            event = new Event();

            event.setId(JsonUtility.getJsonString(obj, KEY_ID, null));
            // TextUtils.isEmpty treats both null and "" as missing, so an empty "Id" also triggers
            // the "eId" lookup.
            if (TextUtils.isEmpty(event.getId())) {
                event.setId(JsonUtility.getJsonString(
                        obj, KEY_EVENT_ID, null));
            }

            event.setTitle(
                    JsonUtility.getJsonString(obj, KEY_TITLE, null));

            event.setDescription(
                    JsonUtility.getJsonString(obj, KEY_DESCRIPTION, null));

            event.setStatus(
                    JsonUtility.getJsonString(obj, KEY_STATUS, null));
        }

        return event;
    }

    /**
     * Null array gives null; elements whose fromJson result is null are skipped, so the list may
     * be shorter.
     */
    public static List<Event> fronArray(JSONArray array) {
        List<Event> events = null;

        if (array != null) {
            int size = array.length();
            events = new ArrayList<Event>(size);
            for (int i = 0; i < size; i++) {
                JSONObject obj = JsonUtility.getArrayObject(array, i, null);
                Event event = Event.fromJson(obj);

                if (event != null) {
                    events.add(event);
                }
            }
        }

        return events;
    }

    /**
     * Must mirror the Parcel constructor: four strings in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeString(getStatus());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {

        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

}
