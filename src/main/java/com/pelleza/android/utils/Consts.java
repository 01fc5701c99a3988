/*
 * Shared constants: server address parts, key strings, display labels, cache names, payment type
 * labels and date formatters that AppUtils reads for server addresses and log output.
 */
package com.pelleza.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Consts 
{

	public static final int VALUE_NOT_SET = -1;
	public static final String WAITER_PHONE_NUMBER = "18005550100";
	public static final String WAITER_EMAIL_ADDRESS = "android.feedback@dining-service.example";
	public static final String WAITER_EMAIL_SUBJECT = "Dining Service Android app v<version> feedback";
	
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	
	public static final String BASE_DOMAIN = "test.dining-service.example";
	public static final String PROTOCOL = "https://";
	public static final String URL_PATH = "/api/v1/";
	/**
	 * This is the default API root that AppUtils.getServerUrl returns when no server URL is
	 * stored. getServerDomain and getBaseDomain fall back to PROTOCOL + BASE_DOMAIN and
	 * BASE_DOMAIN alone.
	 */
	public static final String BASE_URL = PROTOCOL + BASE_DOMAIN + URL_PATH;
	public static final String RESTOS = "restos";
	public static final String TYPE = "type";
	public static final String RESTO = "resto";
	public static final String TAB = "tab";
	
	public static final String MY_FAVORITE_RESTAURANTS = "My Favorite Restaurants";
	public static final String PREVIOUS_ITEMS = "Previous Items";
	public static final String POPULAR_ITEMS = "Popular Items";
	
	public static final String VCS_INSTANCE_RESPONSE = "vcsInstanceResponse";
	public static final String CARTS_RESPONSE = "cartsResponse";
	public static final String VCS_INSTANCE = "vcsInstance";
	public static final String VCS_INSTANCES = "vcsInstances";
	public static final String VCS_SITE = "vcsSite";
	public static final String DATE = "date";
	public static final String RESTO_CART_PAIR = "restoCart";
	public static final String MENU_SECTION = "menuSection";
	public static final String MENU_ITEM = "menuItem";
	public static final String CART = "cart";
	public static final String CART_ITEM = "cartItem";
	public static final String CARTS = "carts";
	public static final String USER_PROFILE = "userProfile";
	
	
	//caching
	public static final class cache {
	    public static final String home = "home";
	    public final static String resto_image = "restoImage";
	    public static final String bars = "bars";
	    public static final String restos = "restos";
	    public static final String resto_rating = "resto_rating";
	    public static final String members_list = "member_list";
	    
	  }
	
	public static final String CREDIT_CARD = "creditCard";
	public static final String LOCATION = "location";
	public static final String RADIUS = "radius";
	public static final String ADDRESS = "address";
	public static final String PAYMENT_TYPE_CASH = "Cash";
	public static final String PAYMENT_TYPE_CREDIT_CARD = "Credit Card";
	public static final String PAYMENT_TYPE_CORPORATE_ACCOUNT = "Corporate Account";
	public static final String PAYMENT_TYPE_CHECK = "Check";
	
	public final static String CLEAR_FILTERS = "clearFilters";	
	
	/**
	 * These formatters are single shared static instances with mutable state:
	 * AppUtils.convertCalendar calls setCalendar on fullDateTimeFormatWithZone, which changes the
	 * zone it prints in for later callers. Locale.US fixes the AM/PM text and digits regardless of
	 * the device locale. This one is month-first with the marker straight after the minutes, such
	 * as 02:07PM.
	 */
	public final static SimpleDateFormat deliveryTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mma", Locale.US);
	/**
	 * Day-first with a two-digit year and a 24-hour clock; cartForDayExists uses it for log text.
	 */
	public final static SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);
	/**
	 * Adds the numeric zone offset, such as +0100, so the convertCalendar logs show which zone a
	 * time was printed in.
	 */
	public final static SimpleDateFormat fullDateTimeFormatWithZone = new SimpleDateFormat("dd/MM/yy HH:mm Z", Locale.US);

	public static final class Extras  
	{
		public static final String newContents = "new_contents";
	}
	
	public static final String WAITER_STR_CONST ="waiter";
	public static final String SECTION_FAVORITE_TITLE = "My Favorite Items";
	 
}
