/*
 * Holds a promo code with a minimum order amount.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class Promotion implements Serializable {

	private static final long serialVersionUID = -4591124153187756056L;

	public String code;

	public double minimum_order;
}
