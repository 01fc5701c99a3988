/*
 * Groups the carts, cart items and services (typed as Restaurant) of one update in public lists
 * that start empty, so none is null unless set so.
 */
package com.pelleza.android.services.responses.wrappers;

import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;
import java.util.ArrayList;

public class CartItemUpdate implements Serializable {

	private static final long serialVersionUID = -2466316390181146420L;
	public ArrayList<Cart> carts = new ArrayList<Cart>();
	public ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
	public ArrayList<Restaurant> services = new ArrayList<Restaurant>();
}
