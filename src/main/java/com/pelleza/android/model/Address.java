/*
 * Serializable saved address: name, company, two street lines, phone and comments, with city,
 * state and postal code held as nested objects.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = 3853460315713502741L;

	public long id;
	public String alias;
	public String label;
	public String first_name;
	public String last_name;
	public String company;
	public String address1;
	public String address2;
	public String phone;
	public String comments;
	public City city;
	public State state;
	public PostalCode postal_code;
}
