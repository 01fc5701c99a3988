/*
 * Holds a paged reply listing carts: Integer results, a CartItemUpdate holder and the per_page,
 * num_pages and num_records counts, with getters and setters mirroring each public field.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.services.responses.wrappers.CartItemUpdate;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCartsResponse extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = 1000404495553797097L;
	/**
	 * Starts empty, but setResults can replace it with any list, including null.
	 */
	public ArrayList<Integer> results = new ArrayList<Integer>();
	public CartItemUpdate updated;
	/**
	 * Primitive ints, so each reads 0 when not set.
	 */
	public int per_page;
	public int num_pages;
	public int num_records;
	
	public ArrayList<Integer> getResults() {
		return results;
	}
	public void setResults(ArrayList<Integer> results) {
		this.results = results;
	}
	public CartItemUpdate getUpdated() {
		return updated;
	}
	public void setUpdated(CartItemUpdate updated) {
		this.updated = updated;
	}
	/**
	 * Accessor names keep the underscores of the fields, so per_page maps to getPer_page and
	 * setPer_page.
	 */
	public int getPer_page() {
		return per_page;
	}
	public void setPer_page(int per_page) {
		this.per_page = per_page;
	}
	public int getNum_pages() {
		return num_pages;
	}
	public void setNum_pages(int num_pages) {
		this.num_pages = num_pages;
	}
	public int getNum_records() {
		return num_records;
	}
	public void setNum_records(int num_records) {
		this.num_records = num_records;
	}
	
}
