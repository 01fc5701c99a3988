/*
 * Serializable filter option with a label and count, a checked flag, and slots for a chosen value
 * as a float, a string or any object.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class FilterType implements Serializable {
	
	private static final long serialVersionUID = -3393361255980862169L;
	public String name;
	public int count;
	/**
	 * Every instance gets these default codes 0 to 6; no code in this class reads them.
	 */
	public int[] type = {0, 1, 2, 3, 4, 5, 6};
	public boolean checked = false;
	
	//choices
	public float valueSelected = -1;
	public String choice;
	public Object objectValue;
	
	public FilterType(){}
	
	public FilterType(String name, int count) {
		this.name = name; 
		this.count = count;
	}
	
	public String toString() {
		return "FilterType [name=" + name + ", count=" + count + "]";
	}

	public void setChecked(boolean check) {
		checked = check;
	}
	
	public boolean getChecked() {
		return checked;
	}

	/**
	 * Returns name, not the choice field that setChoice writes.
	 */
	public String getChoice() {
		return name;
	}

	public void setChoice(String choice2) {
		choice = choice2;
		
	}
	
	public void setValueSelected(float value) {
		valueSelected = value;
	}
	
	public float getValueSelected() {
		return valueSelected;
	}

	public Object getObjectValue() {
		return objectValue;
	}

	public void setObjectValue(Object object) {
		objectValue = object;
	}
}
