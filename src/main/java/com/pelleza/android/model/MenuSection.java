/*
 * Jackson-mapped menu section: name, description, items, start and end times, deliverer, service
 * types and a flag that turns comments off. @JsonProperty binds the snake_case keys to camelCase
 * fields, and only items has a setter.
 */
package com.pelleza.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuSection implements Serializable {

	private static final long serialVersionUID = -1486079225911523208L;

	private String name;
	private String description;
	/**
	 * Has no initial value, so getItems returns null until the JSON or setItems supplies a list.
	 */
	private ArrayList<MenuItem> items;
	@JsonProperty("start_time")
	private int startTime;
	@JsonProperty("end_time")
	private int endTime;
	private String deliverer;
	@JsonProperty("service_types")
	private String[] serviceTypes;
	@JsonProperty("disable_comment")
	private boolean disableComment;

	public MenuSection() {
	}

	public MenuSection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<MenuItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<MenuItem> items) {
		this.items = items;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public String getDeliverer() {
		return deliverer;
	}

	/**
	 * Returns the array itself, so a caller's changes show in this section.
	 */
	public String[] getServiceTypes() {
		return serviceTypes;
	}

	public boolean isDisableComment() {
		return disableComment;
	}
}
