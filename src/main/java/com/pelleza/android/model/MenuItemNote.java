/*
 * Serializable note on a menu item holding a rating and free-text comments, with plain getters and
 * setters; toString labels it as Note.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class MenuItemNote implements Serializable {
	private static final long serialVersionUID = -1612124788718642291L;
	/**
	 * No range is enforced on the rating.
	 */
	public int rating; 
	public String comments;
	
	private final String tag = getClass().getSimpleName();
	
	@Override
	public String toString() {
		return "Note [Rating=" + rating + ", comment=" + comments + "]";
	}
	
	public void setComments(String comment) {
		this.comments = comment;
	}
	
	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComments() {
		return comments;
	}

	public int getRating() {
		return rating;
	}
}
