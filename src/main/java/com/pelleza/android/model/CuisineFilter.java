/*
 * Filter state for cuisines: the types offered and the subset chosen, both starting as empty
 * lists.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CuisineFilter implements Serializable {

	private static final long serialVersionUID = 2278004461339417645L;
	private List<CuisineType> list = new ArrayList<CuisineType>();
	private List<CuisineType> selected = new ArrayList<CuisineType>();

	public List<CuisineType> getList() {
		return list;
	}

	public void setList(List<CuisineType> list) {
		this.list = list;
	}

	/**
	 * Replaces the selection outright; the getters return the live lists, so edits made through
	 * them change this filter too.
	 */
	public void setSelectedOption(List<CuisineType> newSelected) {
		selected = newSelected;
	}

	public List<CuisineType> getSelectedOption() {
		return selected;
	}
}
