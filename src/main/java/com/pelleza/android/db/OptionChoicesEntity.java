/*
 * Holds one choice inside an option: its id, name, position, per-choice prices and a selection
 * flag. The flag and the price list are plain fields without columns, so they exist only on the
 * object in memory, and MenuItemEntity reads them to total prices and collect ids.
 */
package com.pelleza.android.db;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "OptionChoicesEntity")
public class OptionChoicesEntity implements Serializable{

	private static final long serialVersionUID = 5092483981446710642L;
	
	@Column(name = "optionChoiceId")
	private String optionChoiceId;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "position")
	private int position;
	
	@Column(name = "menuOption")
	private MenuOptionEntity menuOption;
	
	/**
	 * Starts false for every new choice; only setSelected changes it.
	 */
	private boolean selected=false;
	
	private ArrayList<OptionPriceEntity> prices;
	
	public OptionChoicesEntity(){
		prices= new ArrayList<OptionPriceEntity>();
	}

	/**
	 * Returns optionChoiceId, the string that dependency_choice_id values of OptionPriceEntity are
	 * compared against after parsing to long.
	 */
	public String getId() {
		return optionChoiceId;
	}

	public void setId(String id) {
		this.optionChoiceId = id;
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

	public ArrayList<OptionPriceEntity> getPrices() {
		return prices;
	}

	public void setPrices(ArrayList<OptionPriceEntity> prices) {
		this.prices = prices;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public MenuOptionEntity getMenuOption() {
		return menuOption;
	}

	public void setMenuOption(MenuOptionEntity menuOption) {
		this.menuOption = menuOption;
	}
}
