/*
 * Serializable cart line: ids, name, description, price as a number and as preformatted text,
 * quantity and comments, plus the option choices, note and photo attached to the item.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CartItem implements Serializable {

	private static final long serialVersionUID = 8139548250571983044L;

	public long id;
	public long cart_id;
	public long menu_item_id;
	public long user_profile_id;
	public String name;
	public String description;
	public String formatted_price;
	public String comments;
	public double price;
	public int quantity;
	/**
	 * There is no setter, so callers add choices through the live list that the getter returns.
	 */
	private ArrayList<OptionChoice> option_choice_prices = new ArrayList<OptionChoice>();
	private Note note;
	private Photo photo;

	public ArrayList<OptionChoice> getOption_choice_prices() {
		return option_choice_prices;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
}
