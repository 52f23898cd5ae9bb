/*
 * Model of one listed post, filled from a server JSON object and passed between screens as a
 * Parcelable. fromJson reads the nested user and category objects and the flat text fields, and
 * passes the whole object to Event.fromJson; fromArray repeats this for each entry of an array. A
 * Parcel is read by position, so writeToParcel and the Parcel constructor must keep the same field
 * order. getType turns the status text into the adapter's row type.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.adapter.NearbyEventAdapter;
import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post as the lists show it: the event itself (id, title, desc and status, read by Event from the
 * same object), its maker, category, place, dates and response count.
 */
public class NearbyEvent extends BaseObject implements Parcelable {

	/**
	 * Every flat field, including the coordinates and the response count, is read and kept as a
	 * string; nothing here parses numbers.
	 */
	private static final String KEY_EVENT_DATE = "event_date";
	private static final String KEY_CREATE_DATE = "create_date";
	private static final String KEY_LATTITUDE = "lat";
	private static final String KEY_LONGITUDE = "long";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_USER = "user";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_STATUS = "status";
	private static final String KEY_TOTAL_RESPOND = "total_respond";

	/**
	 * Status texts; getType maps them onto NearbyEventAdapter.Type.
	 */
	private static final String STATUS_DELETED = "DELETED";
	private static final String STATUS_CLOSED = "CLOSED";

	/**
	 * Built from the same top-level JSON object as this post, not from a nested object.
	 */
	private Event event;
	private User user;
	private Category category;
	private String eventDate;
	private String createDate;
	private String lattitude;
	private String longitude;
	private String gender;
	private String status;
	private String totalRespond;

	public NearbyEvent() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public NearbyEvent(Parcel input) {
		// Adding a field means writing and reading it at the same position in both methods;
		// otherwise every later field is read into the wrong slot.
		setEvent(input.<Event> readParcelable(Event.class.getClassLoader()));
		setUser(input.<User> readParcelable(User.class.getClassLoader()));
		setCategory(input.<Category> readParcelable(Category.class.getClassLoader()));
		setEventDate(input.readString());
		setCreateDate(input.readString());
		setLattitude(input.readString());
		setLongitude(input.readString());
		setGender(input.readString());
		setStatus(input.readString());
		setTotalRespond(input.readString());
	}

	/**
	 * Returns null for a null object. A category that is not a JSON object (the preview writes a
	 * string when none is chosen) leaves the category null.
	 */
	public static NearbyEvent fromJson(JSONObject json) {
		NearbyEvent nearbyEvent = null;
		if (json != null) {
			nearbyEvent = new NearbyEvent();
			// Event.fromJson receives the whole object, so the event's fields sit next to this
			// class's fields in the same JSON.
			nearbyEvent.setEvent(Event.fromJson(json));
			nearbyEvent.setUser(User.fromJsonObject(JsonUtility.getJsonObject(json, KEY_USER, null)));
			nearbyEvent.setCategory(Category.fromJsonObject(JsonUtility.getJsonObject(json, KEY_CATEGORY, null)));
			nearbyEvent.setEventDate(JsonUtility.getJsonString(json, KEY_EVENT_DATE, null));
			nearbyEvent.setCreateDate(JsonUtility.getJsonString(json, KEY_CREATE_DATE, null));
			nearbyEvent.setLattitude(JsonUtility.getJsonString(json, KEY_LATTITUDE, null));
			nearbyEvent.setLongitude(JsonUtility.getJsonString(json, KEY_LONGITUDE, null));
			nearbyEvent.setGender(JsonUtility.getJsonString(json, KEY_GENDER, null));
			nearbyEvent.setStatus(JsonUtility.getJsonString(json, KEY_STATUS, null));
			// total_respond is kept as text; callers that need a number must parse it themselves.
			nearbyEvent.setTotalRespond(JsonUtility.getJsonString(json, KEY_TOTAL_RESPOND, null));
		}
		return nearbyEvent;
	}

	/**
	 * Returns null for a null array and skips entries that are not objects.
	 */
	public static List<NearbyEvent> fromArray(JSONArray array) {
		List<NearbyEvent> list = null;
		if (array != null) {
			int size = array.length();
			// An empty array gives an empty list, not null.
			list = new ArrayList<NearbyEvent>(size);
			for (int i = 0; i < size; i++) {
				NearbyEvent nearbyEvent = fromJson(JsonUtility.getArrayObject(array, i, null));
				if (nearbyEvent != null) {
					list.add(nearbyEvent);
				}
			}
		}
		return list;
	}

	/**
	 * 1 (DELETED) or 2 (CLOSED) by status, in any letter case; 0 (NORMAL) otherwise.
	 */
	public int getType() {
		// A null status matches neither text, because equalsIgnoreCase(null) is false, so it maps
		// to NORMAL. For example, "closed" gives CLOSED, while "OPEN" or null gives NORMAL.
		if (STATUS_DELETED.equalsIgnoreCase(getStatus())) {
			return NearbyEventAdapter.Type.DELETED;
		} else if (STATUS_CLOSED.equalsIgnoreCase(getStatus())) {
			return NearbyEventAdapter.Type.CLOSED;
		}
		return NearbyEventAdapter.Type.NORMAL;
	}

	public NearbyEvent getNearbyEvent() {
		// Returns this same instance, not a copy.
		return this;
	}

	@Override
	protected String getLogTag() {
		return NearbyEvent.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	public int describeContents() {
		// 0, because nothing written here is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		// writeParcelable accepts null, and readParcelable then returns null, so a missing event,
		// user or category survives the round trip as null.
		output.writeParcelable(getEvent(), flags);
		output.writeParcelable(getUser(), flags);
		output.writeParcelable(getCategory(), flags);
		output.writeString(getEventDate());
		output.writeString(getCreateDate());
		output.writeString(getLattitude());
		output.writeString(getLongitude());
		output.writeString(getGender());
		output.writeString(getStatus());
		output.writeString(getTotalRespond());
	}

	/**
	 * Android looks up this static CREATOR to rebuild the object and arrays of it from a Parcel.
	 */
	public static final Parcelable.Creator<NearbyEvent> CREATOR = new Creator<NearbyEvent>() {

		@Override
		public NearbyEvent createFromParcel(Parcel source) {
			return new NearbyEvent(source);
		}

		@Override
		public NearbyEvent[] newArray(int size) {
			return new NearbyEvent[size];
		}
	};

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

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getLattitude() {
		return lattitude;
	}

	public void setLattitude(String lattitude) {
		this.lattitude = lattitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTotalRespond() {
		return totalRespond;
	}

	public void setTotalRespond(String totalRespond) {
		this.totalRespond = totalRespond;
	}
}
