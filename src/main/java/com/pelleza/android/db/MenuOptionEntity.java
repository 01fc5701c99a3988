/*
 * Represents one option group of a menu item and reports which of its choices are selected. An
 * exclusive option is treated as single-choice: both selection methods keep only the last flagged
 * choice, while a non-exclusive option returns every flagged choice. Choices are held only in
 * memory and are not columns.
 */
package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Table(name = "MenuOptionEntity")
public class MenuOptionEntity extends Model implements Serializable{

	private static final long serialVersionUID = -1908355631270428702L;

	@Column(name = "menuOptionId")
	private String menuOptionId;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "position")
	private int position;
	
	/**
	 * Column holding the parent item.
	 */
	@Column(name="menuItem")
	private MenuItemEntity menuItem;
	
	@Column(name = "exclusive")
	private boolean exclusive;
	
	private ArrayList<OptionChoicesEntity> choices;
	
	public MenuOptionEntity(){
		choices= new ArrayList<OptionChoicesEntity>();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public ArrayList<OptionChoicesEntity> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<OptionChoicesEntity> choices) {
		this.choices = choices;
	}

	/**
	 * Returns null when the option is not exclusive or nothing is flagged; if several choices are
	 * flagged, the last in list order wins.
	 */
	public OptionChoicesEntity getSelectedOptionChoice() {
		OptionChoicesEntity selected=null;
		if(isExclusive()){
			for (OptionChoicesEntity c : getChoices()) {
				if(c.isSelected()) selected=c;
			}
		}
		return selected;
	}
	
	public List<OptionChoicesEntity> getSelectedOptionChoices() {
		// Always a new list, never null; with choices A and C flagged it holds [A, C] when
		// non-exclusive and [C] when exclusive.
		List<OptionChoicesEntity> list= new LinkedList<OptionChoicesEntity>();
		if(isExclusive()){
			OptionChoicesEntity selected=null;
			for (OptionChoicesEntity c : getChoices()) {
				if(c.isSelected()) selected=c;
			}
			if(selected!=null) list.add(selected);
		}else{
			for (OptionChoicesEntity c : getChoices()) {
				if(c.isSelected()) list.add(c);
			}
		}
		return list;
	}

	public String getMenuOptionId() {
		return menuOptionId;
	}

	public void setMenuOptionId(String menuOptionId) {
		this.menuOptionId = menuOptionId;
	}

	public MenuItemEntity getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItemEntity menuItem) {
		this.menuItem = menuItem;
	}
}
