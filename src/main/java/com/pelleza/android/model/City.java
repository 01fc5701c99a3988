/*
 * Serializable city reference carrying only a name; Address nests it.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = -2157460178398721374L;

	public String name;
}
