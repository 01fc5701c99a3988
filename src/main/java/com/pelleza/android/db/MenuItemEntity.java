/*
 * Models one menu item with its price and options, and derives the item's total price and its
 * selected choice ids from the option tree held in memory. getCalculatedPrice and
 * getOptionChoicesIds walk every option's choices and read each choice's selected flag, while
 * isDependencySelected asks each option for its selected choices. Options and the deprecated id
 * list are not columns, so they are filled through setters.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "MenuItemEntity")
public class MenuItemEntity extends Model implements Serializable{

	private static final long serialVersionUID = -1341094848610638795L;
	
	private final String tag=getClass().getSimpleName();
	
	@Column(name = "itemId")
	private String itemId;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "description")
	private String description;
	
	@Column(name = "taxable")
	private boolean taxable;
	
	@Column(name = "price")
	private double price;
	
	@Column(name = "formatted_price")
	private String formatted_price;
	
	@Column(name = "popularity")
	private double popularity;	
	
	@Column(name = "specialInstructions")
	private String specialInstructions;

	@Column(name = "position")
	private int position;
	
	/**
	 * Column referencing the parent section; MenuController finds items by matching this column to
	 * the section's row id.
	 */
	@Column(name = "section")
	private MenuSectionEntity section;
	
	@Column(name = "default_comments")
	private String default_comments;
	
	@Column(name = "favorite")
	private boolean favorite=false;
	
	/**
	 * Not persisted; empty after construction until setOptions replaces it, and both derived
	 * methods read it.
	 */
	private ArrayList<MenuOptionEntity> options;
	
	/**
	 * Kept only in memory and marked deprecated; the constructor sets it to an empty list.
	 */
	@Deprecated
	private ArrayList<Long> default_menu_item_option_choice_ids;
	
	public MenuItemEntity(){
		options= new ArrayList<MenuOptionEntity>();
		default_menu_item_option_choice_ids= new ArrayList<Long>();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String id) {
		this.itemId = id;
	}

	public double getPrice() {
		return price;
	}

	/*
	 * Returns the base price plus the prices of all selected option choices
	 */
	public double getCalculatedPrice(){
		// Example: base 10.0 with two selected choices priced 1.5 and 2.0 returns 13.5; selected
		// choices with no prices add nothing.
		double actualPrice=price;
		double optionsPrice=0;
		for (MenuOptionEntity o :getOptions()) {
			List<OptionChoicesEntity> choices=o.getChoices();
			for (OptionChoicesEntity oc : choices) {
				if(oc.isSelected()){
					if(oc.getPrices()!=null && oc.getPrices().size()>0){
						// The first price is the default; when it has a dependency, the loop over
						// all prices, this one included, picks the first whose dependency choice
						// is selected, and if none is, the first price stays.
						OptionPriceEntity o_price = oc.getPrices().get(0);
						Log.i(tag, "Adding option price is "+o_price.getPrice() + " for option "+ oc.getName());						
						// Zero means the price depends on no other choice. Example: prices [4.0
						// needing choice 7, 6.0 needing choice 8] with choice 8 selected in any
						// option add 6.0.
						if(o_price.dependency_choice_id!=0){
							//use the first price whose dependency choice is selected
							Log.i(tag, "Calculating price depedent on other option choice: " + o_price.dependency_choice_id);
							for (OptionPriceEntity op : oc.getPrices()) {
								if(isDependencySelected(op.dependency_choice_id, getOptions())){
									o_price=op;
									Log.i(tag, "Found the correct option price for "+oc.getName()+ " and it is: "+o_price.getPrice());
									break;
								}
							}
						}
						optionsPrice=optionsPrice+o_price.getPrice();
					}
				}
			}	
		}
		Log.i(tag, "The options price is "+optionsPrice);
		return actualPrice+optionsPrice;
	}
	
	/**
	 * Scans the selected choices of every option, so for an exclusive option only its last flagged
	 * choice counts; each choice id must parse as a long, or parseLong throws.
	 */
	private boolean isDependencySelected(long dependency_choice_id, List<MenuOptionEntity> options){
		for (MenuOptionEntity mo : options) {
			for (OptionChoicesEntity oc  : mo.getSelectedOptionChoices()) {
				if(Long.parseLong(oc.getId())==dependency_choice_id) return true;
			}
		}
		return false;
	}
	
	
	/*
	 * Returns the comma-separated ids of the selected option choices, or null if none is selected
	 */
	public String getOptionChoicesIds(){
		// Starts null so the first id is added without a leading comma; selected ids 12 then 15
		// give "12,15", and no selection returns null.
		String optionChoicesIds=null;
		for (MenuOptionEntity o :getOptions()) {
			List<OptionChoicesEntity> choices=o.getChoices();
			for (OptionChoicesEntity oc : choices) {
				if(oc.isSelected()){
					Log.i(tag, "Adding option id is "+oc.getId() + " for option "+ oc.getName());
					if(optionChoicesIds== null) optionChoicesIds=oc.getId();
					else{
						optionChoicesIds=optionChoicesIds+","+oc.getId();
					}
				}
			}
		}
		return optionChoicesIds;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormatted_price() {
		return formatted_price;
	}

	public void setFormatted_price(String formatted_price) {
		this.formatted_price = formatted_price;
	}

	public List<MenuOptionEntity> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<MenuOptionEntity> options) {
		this.options = options;
	}

	public double getPopularity() {
		return popularity;
	}

	public void setPopularity(double popularity) {
		this.popularity = popularity;
	}
	
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}
	
	public String getDefault_comments() {
		return default_comments;
	}

	public void setDefault_comments(String default_comments) {
		this.default_comments = default_comments;
	}

	public ArrayList<Long> getDefault_menu_item_option_choice_ids() {
		return default_menu_item_option_choice_ids;
	}

	public void setDefault_menu_item_option_choice_ids(
			ArrayList<Long> default_menu_item_option_choice_ids) {
		this.default_menu_item_option_choice_ids = default_menu_item_option_choice_ids;
	}

	public MenuSectionEntity getSection() {
		return section;
	}

	public void setSection(MenuSectionEntity section) {
		this.section = section;
	}	
}
