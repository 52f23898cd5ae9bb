package org.fs.letsgo.model;

/**
 * A row of the sliding menu: its title, its icon's drawable id and a badge count.
 */
public class MenuItem {

	private String name;
	private int id;
	private int count;

	public MenuItem(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The icon's drawable resource id.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The badge shows only when this is above 0.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
