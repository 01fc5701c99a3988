/*
 * ActiveAndroid table row for a menu section, filled from a MenuSection; the menu link is stored
 * as a column referring to another entity.
 */
package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleza.android.model.MenuSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "MenuSectionEntity")
public class MenuSectionEntity extends Model implements Serializable{

	private static final long serialVersionUID = -4395310742925606372L;

	@Column(name = "menu")
	private MenuEntity menu;

	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	@Column(name = "startTime")
	private int startTime;

	@Column(name = "endTime")
	private int endTime;

	@Column(name = "deliverer")
	private String deliverer;

	/**
	 * Has no Column annotation, so it is not saved with this row; setItems replaces the list
	 * itself.
	 */
	private List<MenuItemEntity> items;

	public MenuSectionEntity(){
		this.items= new ArrayList<MenuItemEntity>();
	}

	public MenuSectionEntity(MenuSection section) {
		// Starts the empty items list; menu and items are not copied from the section.
		this();
		this.name=section.getName();
		this.description=section.getDescription();
		this.startTime=section.getStartTime();
		this.endTime=section.getEndTime();
		this.deliverer=section.getDeliverer();
	}

	public void setItems(List<MenuItemEntity> items) {
		this.items = items;
	}
}
