/*
 * Represents a category with an integer id, a name and a selection flag. It is built from JSON one
 * object at a time or as a list, turned back into JSON by toJson, and passed through a Parcel.
 * Only id and name go into JSON or the Parcel, and selected stays in memory, so a copy rebuilt
 * from either starts unselected.
 */
package org.fs.letsgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseObject;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category extends BaseObject implements Parcelable, Cloneable {

	private static final String KEY_NAME = "name", KEY_ID = "Id";

	private int id;
	private String name;

	private boolean selected;

	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(KEY_NAME, getName());
			// The id is written as a string, the form that fromJsonObject reads back with
			// Integer.parseInt.
			json.put(KEY_ID, String.valueOf(getId()));
		} catch (JSONException e) {
			// On a JSON error the method returns null rather than a partial object.
			json = null;
		}

		return json;
	}

	@Override
	public Category clone() throws CloneNotSupportedException {
		return (Category) super.clone();
	}

	public static Category fromJsonObject(JSONObject json) {
		Category category = null;
		if (json != null) {
			category = new Category();
			// A missing Id key gives 0; a value that is not a whole number makes parseInt throw
			// NumberFormatException.
			category.setId(Integer.parseInt(JsonUtility.getJsonString(json, KEY_ID, "0")));
			category.setName(JsonUtility.getJsonString(json, KEY_NAME, null));
		}
		return category;
	}

	public static List<Category> fromJsonArray(JSONArray array) {
		List<Category> list = null;
		if (array != null) {
			int size = array.length();
			list = new ArrayList<Category>(size);
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = JsonUtility.getArrayObject(array, i, null);
				// fromJsonObject returns null for a null object, and such entries are skipped.
				Category model = Category.fromJsonObject(jsonObject);
				if (model != null) {
					list.add(model);
				}
			}

			// A synthetic entry with id -1 is put at index 0, so an array of two objects yields a
			// list of three.
			Category category = new Category();
			category.setId(-1);
			category.setName("All Categories");
			if (list != null) {
				list.add(0, category);
			}
		}
		return list;
	}

	@Override
	protected String getLogTag() {
		return Category.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		output.writeInt(getId());
		output.writeString(getName());
	}

	public static final Parcelable.Creator<Category> CREATOR = new Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public Category(Parcel input) {
		setId(input.readInt());
		setName(input.readString());
	}

	public Category() {
	}

}
