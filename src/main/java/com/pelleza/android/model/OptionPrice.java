/*
 * One option price as a float, read-only through getPrice, plus a public dependency_choice_id.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class OptionPrice implements Serializable {

	private static final long serialVersionUID = -2791136062958417650L;

	private float price;
	public long dependency_choice_id;

	public float getPrice() {
		return price;
	}
}
