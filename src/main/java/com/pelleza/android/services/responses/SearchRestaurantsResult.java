/*
 * Holds a page of Restaurant search results with page counts and a Facets value, plus the
 * inherited message, code and error.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Facets;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchRestaurantsResult  extends ApiResponse implements Result, Serializable {
	private static final long serialVersionUID = 7938713448811580255L;
	
	public int num_pages;
	public int per_page;
	public List<Restaurant> results = new ArrayList<Restaurant>();
	/**
	 * Starts null, and toString leaves it out along with num_pages.
	 */
	public Facets facets = null;
	
	@Override
	public String toString() {
		return "SearchRestaurantsResult [per_page=" + per_page + ", results="
				+ results + "]";
	}
}
