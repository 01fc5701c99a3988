/*
 * Holds the reply to fetching a cart: a nullable Integer results value and an update holder
 * grouping carts, cart items, user profiles, promotions and two separate Restaurant lists.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Promotion;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.UserProfile;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCartResult extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = -4871273038048353012L;
	public Integer results;
	public GetCartItemUpdate updated;
	
	public class GetCartItemUpdate implements Serializable{
		private static final long serialVersionUID = 3304158875843056421L;
		public ArrayList<Cart> carts = new ArrayList<Cart>();
		public ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
		/**
		 * services and restaurants share the Restaurant type but are kept as separate lists.
		 */
		public ArrayList<Restaurant> services = new ArrayList<Restaurant>();
		public ArrayList<UserProfile> userProfiles = new ArrayList<UserProfile>();
		public ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
		/**
		 * The only list here without an initializer, so it is null until assigned and needs a null
		 * check before use.
		 */
		public ArrayList<Promotion> promotions;
	}
}
