/*
 * Serializable menu item with price, description, photos, notes and options whose choices can be
 * selected. getCalculatedPrice adds the prices of selected choices to the base price, picking
 * among a choice's prices by which other choice is selected. getOptionChoicesIds joins the
 * selected choice ids into a comma-separated string. The default_ fields carry comments and choice
 * ids for a reorder. Options start as an empty list, while photos and notes stay null until set.
 */
package com.pelleza.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuItem implements Serializable {

	private static final long serialVersionUID = 1459324402087793670L;
	private int position;
	private String id;
	private double price;
	private boolean taxable;
	private String description;
	private String name;
	private String formatted_price;
	private ArrayList<MenuOption> options;
	private ArrayList<Photo> photos;
	private ArrayList<Note> notes;
	private boolean recommended;
	private String small_photo_url;
	private String large_photo_url;
	
	//extras
	private boolean favorite = false;
	private boolean previous = false;
	private double popularity;
	private String specialInstructions;
	
	//reorder data
	private String default_comments;
	private ArrayList<Long> default_menu_item_option_choice_ids;

	private final String tag = getClass().getSimpleName();
	
	/**
	 * Options and default choice ids start empty so getCalculatedPrice and getOptionChoicesIds can
	 * loop without a null check; setOptions(null) would undo that.
	 */
	public MenuItem() {
		
		options = new ArrayList<MenuOption>();
		
		default_menu_item_option_choice_ids = new ArrayList<Long>();
	}
	
	@Override
	public String toString() {
		return "MenuItem [position=" + position + ", id=" + id
				+ ", price=" + price + ", taxable=" + taxable
				+ ", description=" + description + ", name=" + name
				+ ", formatted_price=" + formatted_price + ", options="
				+ options + "]";
	}
	
	public String getSmall_photo_url() {
		return small_photo_url;
	}

	public void setSmall_photo_url(String small_photo_url) {
		this.small_photo_url = small_photo_url;
	}

	public String getLarge_photo_url() {
		return large_photo_url;
	}

	public void setLarge_photo_url(String large_photo_url) {
		this.large_photo_url = large_photo_url;
	}

	
	
	public boolean isRecommended() {
		return recommended;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public ArrayList<Note> getNotes() {
		return notes;
	}

	public void setNotes(ArrayList<Note> notes2) {
		notes = notes2;
	}
	
	
	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos2) {
		photos = photos2;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getPrice() {
		return price;
	}
	
	/**
	 * For each selected choice with prices, the first price is used unless it names a dependency;
	 * then the first price whose dependency choice is selected anywhere in the item wins, falling
	 * back to the first price. Example: base 10.00, a selected size priced 2.00 with no
	 * dependency, and a selected topping priced 1.50 with choice 7 or 2.50 with choice 9, where 9
	 * is selected: 10.00 + 2.00 + 2.50 = 14.50.
	 */
	public double getCalculatedPrice() {
		double new_price = this.price;
		double options_price = 0.00;
		
		for(MenuOption o : getOptions()) {
			List <OptionChoices> choices = o.getChoices();
			for(OptionChoices oc : choices) {
				if(oc.isSelected()) {
		
					// Selected choices with no prices add nothing.
					if(oc.getPrices() != null && oc.getPrices().size() > 0) {
						
						OptionPrice op = oc.getPrices().get(0);
						Log.i(tag, "Adding option price is " + op.getPrice() + " for option " + oc.getName());
						
						//Just choose price that is depended on other choice 
						if(op.dependency_choice_id != 0) {
							Log.i(tag, "Calculating price depedent on other option choice: " + op.dependency_choice_id);
							
							for(OptionPrice price : oc.getPrices()) {
								if(isDependencySelected(price.dependency_choice_id, getOptions())) {
									op = price;
									Log.i(tag, "Found the correct option price for " + oc.getName() + " and it is: " + op.getPrice());
									break;
								}
							}
							

						} 
						
						options_price += op.getPrice();
					}
					   
				}
			}
		}
		
		Log.i(tag, "The options price is " + options_price);
		
		new_price += options_price;
		
		return new_price;
	}

	/**
	 * Searches every option's selected choices for the given id; choice ids must parse as a long,
	 * or Long.parseLong throws NumberFormatException.
	 */
	private boolean isDependencySelected(long dependency_choice_id, List<MenuOption> options2) {
		boolean isSelected = false;
		
		out: for(MenuOption mo : options2) {
			for(OptionChoices oc : mo.getSelectedOptionChoices()) {
				if(Long.parseLong(oc.getId()) == dependency_choice_id) {
					isSelected = true;
					break out;
				}
			}
		}
		return isSelected;
	}

	/**
	 * Walks options and their choices in list order, so ids come out in that order, e.g. "12,15";
	 * returns null, not an empty string, when nothing is selected.
	 */
	public String getOptionChoicesIds() {
		String ids = null;
		for(MenuOption o : getOptions()) {
			List <OptionChoices> choices = o.getChoices();
			for(OptionChoices oc : choices) {
				if(oc.isSelected()) {
					
					Log.i(tag, "Adding option id is " + oc.getId() + " for option " + oc.getName());
					
					if(ids == null) {
						ids = oc.getId();
					} else {
						ids += "," + oc.getId();
					}
				}
			}
		}
		return ids;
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

	public List<MenuOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<MenuOption> options2) {
		options = options2;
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

	public boolean isPrevious() {
		return previous;
	}

	public void setPrevious(boolean previous) {
		this.previous = previous;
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
}
