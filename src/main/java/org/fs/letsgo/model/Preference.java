/*
 * Reads user preference values from a JSONObject into a plain holder: a post count string, integer
 * settings, an about text and a list of photo strings. Only fromObject fills it from JSON, and the
 * class is not Parcelable.
 */
package org.fs.letsgo.model;

import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONObject;

public class Preference extends BaseObject {

	/**
	 * Holds the "posts" value as a string; it is not parsed into a number.
	 */
	private String postNumber;

	private int notification;

	private int vibrate;

	private int facebook;

	private int deleted;

	private int range;

	private List<String> photos;

	private String about;

	/**
	 * Returns null for a null object. Missing integer keys become 0 and missing string keys become
	 * null. The notification and photos fields are not read here, so they keep their defaults of 0
	 * and null unless set through their setters.
	 */
	public static Preference fromObject(JSONObject obj) {

		Preference p = null;
		if (obj != null) {
			p = new Preference();
			p.setPostNumber(JsonUtility.getJsonString(obj, "posts", null));
			p.setVibrate(JsonUtility.getJsonInteger(obj, "vibrate", 0));
			p.setFacebook(JsonUtility.getJsonInteger(obj, "facebook", 0));
			p.setDeleted(JsonUtility.getJsonInteger(obj, "deleted", 0));
			p.setRange(JsonUtility.getJsonInteger(obj, "range", 0));
			p.setAbout(JsonUtility.getJsonString(obj, "about", null));
		}
		return p;
	}

	/**
	 * Returns no tag; isLogEnabled reports logging as off for this type.
	 */
	@Override
	protected String getLogTag() {

		return null;
	}

	@Override
	protected boolean isLogEnabled() {

		return false;
	}

	public String getPostNumber() {
		return postNumber;
	}

	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}

	public int getNotification() {
		return notification;
	}

	public void setNotification(int notification) {
		this.notification = notification;
	}

	public int getVibrate() {
		return vibrate;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public int getFacebook() {
		return facebook;
	}

	public void setFacebook(int facebook) {
		this.facebook = facebook;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public JSONObject toJson() {

		return null;
	}

}
