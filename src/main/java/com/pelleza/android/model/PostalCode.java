/*
 * Holds the label and name of a postal code, with a toString that prints both fields.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class PostalCode implements Serializable {

	private static final long serialVersionUID = 519769050074075226L;

	public String label;

	public String name;

	@Override
	public String toString() {
		return "PostalCode [label=" + label + ", name=" + name + "]";
	}
}
