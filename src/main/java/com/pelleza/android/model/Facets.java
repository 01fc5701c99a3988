/*
 * Serializable holder of a result total and its cuisine types; sort orders the list in place by
 * name with String.compareTo, so ordering is case-sensitive and a null name throws.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Facets implements Serializable {

	public int total;
	public List<CuisineType> cuisineTypes = new ArrayList<CuisineType>();
	private static final long serialVersionUID = 1569487413732927462L;
	
	public String toString() {
		return "Facets [total=" + total + ", cuisineTypes=" + cuisineTypes + "]";
	}

	public void sort() {
		Collections.sort(cuisineTypes, new Comparator<CuisineType>() {
			@Override
			public int compare(CuisineType lhs, CuisineType rhs) {
				return lhs.name.compareTo(rhs.name);
			}
		});
		
	}
}
