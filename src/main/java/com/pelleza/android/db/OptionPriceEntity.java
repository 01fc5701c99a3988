/*
 * Holds one price for an option choice, optionally tied to another choice. MenuItemEntity reads
 * the dependency id field directly: zero means the price applies without condition, and any other
 * value names the choice id that must be selected for this price to be picked.
 */
package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "OptionPriceEntity")
public class OptionPriceEntity extends Model implements Serializable{

	private static final long serialVersionUID = -6900188088716202415L;
	/**
	 * A float; getCalculatedPrice adds it to a double total.
	 */
	@Column(name = "price")
	private float price;
	@Column(name = "dependency_choice_id")
	public long dependency_choice_id;
	@Column(name = "optionChoiceEntity")
	private OptionChoicesEntity optionChoiceEntity;
	
	public float getPrice() {
		return price;
	}
	
	public void setPrice(float price) {
		this.price = price;
	}

	public long getDependency_choice_id() {
		return dependency_choice_id;
	}

	public void setDependency_choice_id(long dependency_choice_id) {
		this.dependency_choice_id = dependency_choice_id;
	}

	public OptionChoicesEntity getOptionChoiceEntity() {
		return optionChoiceEntity;
	}

	public void setOptionChoiceEntity(OptionChoicesEntity optionChoiceEntity) {
		this.optionChoiceEntity = optionChoiceEntity;
	}
}
