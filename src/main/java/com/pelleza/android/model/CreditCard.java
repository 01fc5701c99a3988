/*
 * Serializable stored card: display fields such as type and last four digits, cardholder name,
 * expiry month and year, and a nested billing Address.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class CreditCard implements Serializable {

	private static final long serialVersionUID = -5230851140467239517L;

	public long id;
	public String alias;
	public String label;
	public String type;
	public String last4;
	public String first_name;
	public String last_name;
	public int expiration_month;
	public int expiration_year;
	public Address billingAddress;
}
