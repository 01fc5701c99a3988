/*
 * One cuisine as a FilterType, built empty or from a name and a count.
 */
package com.pelleza.android.model;

public class CuisineType extends FilterType {

	private static final long serialVersionUID = 4870342751390126531L;

	public CuisineType() {
	}

	public CuisineType(String name, int count) {
		super(name, count);
	}
}
