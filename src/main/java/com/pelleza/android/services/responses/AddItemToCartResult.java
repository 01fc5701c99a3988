/*
 * Holds the reply to adding an item to a cart: a nullable Integer results value and an update
 * holder with lists of Cart and CartItem objects.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddItemToCartResult extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = 1919631457264749807L;
	/**
	 * Integer rather than int, so a missing value stays null instead of 0.
	 */
	public Integer results;
	public AddCartItemUpdate updated;
	
	public class AddCartItemUpdate implements Serializable{
		private static final long serialVersionUID = 3304158875843056421L;
		/**
		 * Both lists start empty, so callers can iterate them without null checks once updated
		 * itself is non-null.
		 */
		public List<Cart> carts = new ArrayList<Cart>();
		public List<CartItem> cartItems = new ArrayList<CartItem>();
	}
}
