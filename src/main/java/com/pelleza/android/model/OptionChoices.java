/*
 * Serializable option choice: id and name as strings, a selected flag that starts false and is
 * changed by setSelected, and a price list that starts empty.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionChoices implements Serializable {

	private static final long serialVersionUID = 2961648200154792213L;

	private String id;
	private String name;
	private boolean selected = false;
	private ArrayList<OptionPrice> prices = new ArrayList<OptionPrice>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Live list; there is no setter.
	 */
	public ArrayList<OptionPrice> getPrices() {
		return prices;
	}
}
