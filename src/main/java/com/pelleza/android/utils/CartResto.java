/*
 * Serializable pair of a Cart and its Restaurant with plain accessors; serializing it also
 * requires both referenced objects to be serializable.
 */
package com.pelleza.android.utils;

import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;

public class CartResto implements Serializable {
	/**
	 * A fixed id, so serialized copies keep matching this class.
	 */
	private static final long serialVersionUID = -7276218451828220912L;
	private Cart cart;
	private Restaurant resto;

	public CartResto(Cart cart, Restaurant resto){
		this.cart = cart;
		this.resto = resto;
	}
	
	public Cart getCart() {
		return cart;
	}
	public void setCart(Cart cart) {
		this.cart = cart;
	}
	public Restaurant getResto() {
		return resto;
	}
	public void setResto(Restaurant resto) {
		this.resto = resto;
	}
	
}
