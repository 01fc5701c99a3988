/*
 * Serializable cart as the API describes it: public fields for ids, money amounts, tip and promo
 * settings, payment and delivery details, plus a private item list, restaurant, vcs instance and
 * menu id behind getters and setters. Only isPromoCode and getEstimatedDeliveryDate compute
 * anything.
 */
package com.pelleza.android.model;

import com.pelleza.android.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Cart implements Serializable {

	private static final long serialVersionUID = -7050624930467351682L;

	public long id;
	public int service_id;
	public long vcs_instance_id;
	public long snack_shak_cart_for_id;
	public String label;

	/**
	 * Read by getEstimatedDeliveryDate as Unix time stamps, where zero or below means unset.
	 */
	public long delivery_requested_at;
	public long auto_checkout_at;
	public long next_available;

	public double food;
	public double total;
	public double balance;
	public double tax;
	public double tip;
	public double delivery;
	public double driver_support;
	public double surcharge;
	public double fuel_surcharge;
	public double minimum_order;
	public double promo_amount;
	public double fixed_tip;
	public double percentage_tip;
	public double use_waiterbucks_amount;
	public boolean use_waiterbucks;

	public String promo_code;
	public String promo_comments;
	public String food_comments;
	public String payment_type;
	public String credit_card;
	public String corporate_account;
	public String delivery_address;
	public String delivery_city;
	public String delivery_postal_code;

	public boolean favorite;
	public boolean replayable;

	public Calendar checkoutTime;
	public double waiterBucksAmount;

	/**
	 * Starts as an empty list; the getter hands out this live list and the setter replaces it, so
	 * a null passed to setCartItems makes the getter return null.
	 */
	private ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
	private Restaurant resto;
	private VcsInstance vcsInstance;
	private String menuId;

	public ArrayList<CartItem> getCartItems() {
		return cartItems;
	}

	public void setCartItems(ArrayList<CartItem> cartItems) {
		this.cartItems = cartItems;
	}

	public Restaurant getResto() {
		return resto;
	}

	public void setResto(Restaurant resto) {
		this.resto = resto;
	}

	public VcsInstance getVcsInstance() {
		return vcsInstance;
	}

	public void setVcsInstance(VcsInstance vcsInstance) {
		this.vcsInstance = vcsInstance;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	/**
	 * Null and empty codes both count as no promo code.
	 */
	public boolean isPromoCode() {
		return promo_code != null && promo_code.length() > 0;
	}

	/**
	 * The requested delivery time when one is set, else the next available time, else now.
	 */
	public Calendar getEstimatedDeliveryDate() {
		// Checked in order: a requested time of 5 with a next-available time of 9 gives 5; with
		// the requested time 0 it gives 9; with both 0 it gives now.
		if (delivery_requested_at > 0) {
			return AppUtils.convertUnixTimeStampToCalendar(delivery_requested_at);
		}
		if (next_available > 0) {
			return AppUtils.convertUnixTimeStampToCalendar(next_available);
		}
		return Calendar.getInstance();
	}
}
