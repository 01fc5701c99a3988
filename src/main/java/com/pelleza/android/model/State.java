/*
 * Holds a state's name, with a toString that prints it.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class State implements Serializable{

	private static final long serialVersionUID = 1338419507224390315L;

	public String name;

	@Override
	public String toString() {
		return "State [name=" + name + "]";
	}
}
