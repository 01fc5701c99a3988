/*
 * API response for one menu: id, name, restaurant id, creation and update stamps as ints, and its
 * sections, with snake_case keys bound by @JsonProperty.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelleza.android.model.MenuSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuResult extends ApiResponse implements Result, Serializable {

	private static final long serialVersionUID = 5217396403368517820L;

	private String id;
	private String name;
	@JsonProperty("restaurant_id")
	private int restaurantId;
	@JsonProperty("created_at")
	private int createdAt;
	@JsonProperty("updated_at")
	private int updatedAt;
	/**
	 * Starts empty, so getSections returns a list rather than null when the JSON has no sections
	 * key.
	 */
	private List<MenuSection> sections = new ArrayList<MenuSection>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public int getUpdatedAt() {
		return updatedAt;
	}

	public List<MenuSection> getSections() {
		return sections;
	}
}
