/*
 * A sort entry: name, type and count from the constructor, and a checked flag starting false.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class SortType implements Serializable {

	private static final long serialVersionUID = -6430517960380521497L;
	public String name;
	public String type;
	public int count;
	public boolean checked = false;

	public SortType(String name, String type, int count) {
		this.name = name;
		this.type = type;
		this.count = count;
	}

	public void setChecked(boolean check) {
		checked = check;
	}
}
