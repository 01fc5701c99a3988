/*
 * Holds a user's photo with large and small image URLs and the posting profile id. The private
 * fields bind through Gson SerializedName keys, while id and flagged are public and bind by field
 * name.
 */
package com.pelleza.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = -4811319250972810333L;

	@SerializedName("user_profile_id")
	private int user_profile_id;

	@SerializedName("large_photo_url")
	private String large_photo_url;

	public int id;
	
	@SerializedName("small_photo_url")
	private String small_photo_url;

    /**
     * Defaults to false and has no Gson key annotation.
     */
    public boolean flagged;

    public String getLarge_photo_url() {
		return large_photo_url;
	}

	public void setLarge_photo_url(String large_photo_url) {
		this.large_photo_url = large_photo_url;
	}

	public String getSmall_photo_url() {
		return small_photo_url;
	}

	public void setSmall_photo_url(String small_photo_url) {
		this.small_photo_url = small_photo_url;
	}

	public int getUser_profile_id() {
		return user_profile_id;
	}

	public void setUser_profile_id(int user_profile_id) {
		this.user_profile_id = user_profile_id;
	}
}
