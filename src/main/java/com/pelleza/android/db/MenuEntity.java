/*
 * Holds one menu as an ActiveAndroid row, built either from a MenuResult or by the framework when
 * loading. The annotated fields are its columns; the section list is kept only in memory, filled
 * by convertSections on construction or by setSections after a query.
 */
package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.services.responses.MenuResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "MenuEntity")
public class MenuEntity extends Model implements Serializable{

	private static final long serialVersionUID = 7720950221599735572L;
	
	@Column(name = "restaurantId")
	private int restaurantId;
	
	@Column(name = "menuId")
	private String menuId;
	
	@Column(name = "createdAt")
	private int createdAt;
	
	@Column(name = "name")
	private String name;
	
	private List<MenuSectionEntity> sections;
	
	@Column(name = "updatedAt")
	private int updatedAt;
	
	/**
	 * No-argument form used when rows are loaded; it starts with an empty section list so
	 * getSections does not return null.
	 */
	public MenuEntity(){
		this.sections= new ArrayList<MenuSectionEntity>();	
	}
	
	public MenuEntity(MenuResult res) {
		this.createdAt=res.getCreatedAt();
		this.menuId=res.getId();
		this.name=res.getName();
		this.restaurantId=res.getRestaurantId();
		this.sections=convertSections(res.getSections());		
		this.updatedAt=res.getUpdatedAt();
	}
	
	/**
	 * Wraps each MenuSection in a new MenuSectionEntity in the same order; the input list must not
	 * be null.
	 */
	private List<MenuSectionEntity> convertSections(List<MenuSection> section) {
		List<MenuSectionEntity> list= new ArrayList<MenuSectionEntity>();
		for (MenuSection menuSection : section) {
			MenuSectionEntity mse = new MenuSectionEntity(menuSection);
			list.add(mse);			
		}
		return list;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String id) {
		this.menuId = id;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MenuSectionEntity> getSections() {
		return sections;
	}

	public void setSections(List<MenuSectionEntity> sections) {
		this.sections = sections;
	}

	public int getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
}
