/*
 * Wraps one private SharedPreferences file for session data: login token and user fields, server
 * URL, flags, counters and per-user saved carts. Typed getters return a default when the key is
 * absent (null, 0, 0f or false), and setters commit synchronously. Saved carts are kept as two
 * parallel lists of longs per user, cart ids and restaurant ids. Each list is flattened into a
 * size key plus one key per index. Adding appends to both lists and removing deletes the same
 * index from both, so the lists must stay aligned for restaurant ids to match their carts.
 */
package com.pelleza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelleza.android.model.Cart;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {
	public static final String ORDER_COUNT = "order_count";
	public static final String ORDER_COUNT_API = "order_count_api";
	public static final String ORDER_RATE_INCREMENT = "order_rate_increment";
	public static final String NEXT_ORDERS_RATE = "next_orders_rate";
	public static final String DONT_SHOW_RATE_AGAIN = "dont_show_rate_again";
	
	
	/**
	 * Every method here opens the file named by this key, so changing it makes previously stored
	 * values unreadable through this class.
	 */
	public static final String SESSION_STORE_PREFERENCE_KEY = "com.wayfarer.simplify.sessionStore";

	public static final String VCS_ENABLED = "vcs_enabled";

	public static final String KEY_ACCESS_TOKEN = "accessToken";
	public static final String KEY_AUTHORIZATION_HEADER = "authHeader";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_ID_2 = "id";
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_LAST_NAME = "lastName";
	public static final String KEY_PHONE = "userPhone";
	public static final String KEY_WAITERBUCKS = "waiterbucksBalance";
	public static final String KEY_WAITERPOINTS = "waiterpoints";
	
	public static final String LAST_ADDRESS = "lastAddressAdd1";
	public static final String LAST_ADDRESS_PC = "lastAddressPC";
	public static final String LAST_ADDRESS_LABEL = "lastAddressLabel";
	public static final String LON = "lon";
	public static final String LAT = "lat";
	
	
	public static final String SAVED_CARTS = "savedCarts";
	public static final String SAVED_RESTO = "savedCartsRestoIds";

	public static final String CART_SERVICE_ID = "cartServiceId";
	public static final String CART_ID = "cartId";
	
	/**
	 * User id that AppUtils.getUserId returns when no access token is stored; it then becomes part
	 * of the saved-cart keys.
	 */
	public static final String GUEST = "guest";
	
	/**
	 * Holds the server base (protocol and host) that AppUtils reads to build API addresses.
	 */
	public static final String SERVER_URL = "waiterApiUrl";
	
	public static final String REPORTED_PHOTOS = "reported_photos";
	public static final String REPORTED_COMMENTS = "reported_comments";
	
	public static final String MENU_FAVORITES_CHANGED = "favoritesChanged";
	
	
	public static final String CHECKED_FILTER_BY_DEFAULT = "is_checked_by_default";
	
	private static String tag = "SessionStore";
	
	/**
	 * Removes every key in the file, including the access token and the saved cart lists, so
	 * AppUtils.isLoggedIn returns false afterwards.
	 */
	public static void clear(Context context) {
	    SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = savedSession.edit();
	    editor.clear();
	    editor.commit();
	}

	public static void savePreferenceValue(Context context, String key, String value){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// commit writes before returning; its success flag is ignored here and in the other
		// setters.
		savedSession.edit().putString(key, value).commit();
		
	}
	
	public static String getPreferenceValue(Context context, String key){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// Returns null when the key is absent; a key stored with another type makes getString
		// throw ClassCastException.
		return savedSession.getString(key, null);
	}
	
	public static Long getLongPreferenceValue(Context context, String key){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		// The boxed result is never null, since an absent key gives 0. The setter below unboxes
		// its Long, so passing null throws NullPointerException.
		return savedSession.getLong(key, 0);
	}
	
	public static void setLongPreferenceValue(Context context, String key, Long value){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		savedSession.edit().putLong(key, value).commit();
	}
	
	public static int getIntPreferenceValue(Context context, String key){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return savedSession.getInt(key, 0);
	}
	
	public static void setIntPreferenceValue(Context context, String key, int value){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		savedSession.edit().putInt(key, value).commit();
	}
	
	public static float getFloatPreferenceValue(Context context, String key){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return savedSession.getFloat(key, 0f);
	}
	
	public static void setFloatPreferenceValue(Context context, String key, float value){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		savedSession.edit().putFloat(key, value).commit();
	}
	
	public static boolean getBoolPreferenceValue(Context context, String key){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		return savedSession.getBoolean(key, false);
	}
	
	public static void setBoolPreferenceValue(Context context, String key, boolean value){
		SharedPreferences savedSession = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		savedSession.edit().putBoolean(key, value).commit();
	}

	/**
	 * Checks to see if the preference specified by <b>key</b> is set.
	 */
	public static boolean isPreferenceSet(Context ctx, String key){

		SharedPreferences savedSession = ctx.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);		
		// Only the key's presence counts, whatever type is stored. AppUtils uses this to decide
		// login state and whether a server URL override exists.
		return savedSession.contains(key);
	}
	
	public static void removePreference(Context ctx, String key){
		SharedPreferences savedSession = ctx.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
		savedSession.edit().remove(key).commit();
	}
	
	/**
	 * Keys are built as base_userId: userId guest gives savedCarts_guest and
	 * savedCartsRestoIds_guest. There is no duplicate check, so saving the same cart twice appends
	 * it twice. service_id is widened to long to fit the restaurant list.
	 */
	public static void addSavedCart(Context ctx, Cart c, String userId) {
		Log.i(tag, "Saving cart to savedCarts list. Cart: " + c.id + " resto:" + c.service_id + " userId:" +  userId);
		List<Long> cartList = readList(ctx, SAVED_CARTS + "_" + userId);
		cartList.add(c.id);
		List<Long> restoList = readList(ctx, SAVED_RESTO + "_" + userId);
		restoList.add((long) c.service_id);
		writeList(ctx, cartList, SAVED_CARTS + "_" + userId);
		writeList(ctx, restoList, SAVED_RESTO + "_" + userId);
	}
	
	/**
	 * Same as above with the ids passed directly; a null id throws NullPointerException when
	 * writeList unboxes it.
	 */
	public static void addSavedCart(Context ctx, Long cartId, Long restId, String userId) {
		Log.i(tag, "Saving cart to savedCarts list. Cart: " + cartId + " resto:" + restId + " userId:" +  userId);
		List<Long> cartList = readList(ctx, SAVED_CARTS + "_" + userId);
		cartList.add(cartId);
		List<Long> restoList = readList(ctx, SAVED_RESTO + "_" + userId);
		restoList.add(restId);
		writeList(ctx, cartList, SAVED_CARTS + "_" + userId);
		writeList(ctx, restoList, SAVED_RESTO + "_" + userId);
	}
	
	public static void removeSavedCart(Context ctx, Cart c, String userId) {
		Log.i(tag, "Removing cart to savedCarts list. Cart: " + c.id + " resto:" + c.service_id);
		List<Long> cartList = readList(ctx, SAVED_CARTS + "_" + userId );
		// readList never returns null, so only an empty list reaches the else branch.
		if(cartList!=null && cartList.size()>0) {
			try{
				// indexOf returns -1 when the cart is not saved; remove(-1) then throws, the catch
				// logs it, and nothing is written. Because index is an int, remove treats it as a
				// position, and the same position is removed from the restaurant list to keep the
				// two lists aligned.
				int index = cartList.indexOf(c.id);
				cartList.remove(index);
				List<Long> restoList = readList(ctx, SAVED_RESTO + "_" + userId);
				restoList.remove(index);
				writeList(ctx, cartList, SAVED_CARTS + "_" + userId);
				writeList(ctx, restoList, SAVED_RESTO + "_" + userId);
			}
			catch (Exception e) {
				Log.w(tag, "Caught an except while trying to remove saved cart. ");
			}
		}
		else {
			Log.w(tag, "There are no saved carts.");
		}
	}

	
	public static void removeSavedCart(Context ctx, Long cartId, String userId) {
		Log.i(tag, "Removing cart to savedCarts list. Cart: " + cartId );
		List<Long> cartList = readList(ctx, SAVED_CARTS + "_" + userId );
		if(cartList!=null && cartList.size()>0) {
			try{
				// indexOf compares with Long.equals, so the id must match exactly. A missing id
				// ends in the catch below, as in the Cart overload.
				int index = cartList.indexOf(cartId);
				cartList.remove(index);
				List<Long> restoList = readList(ctx, SAVED_RESTO + "_" + userId);
				restoList.remove(index);
				writeList(ctx, cartList, SAVED_CARTS + "_" + userId);
				writeList(ctx, restoList, SAVED_RESTO + "_" + userId);
			}
			catch (Exception e) {
				Log.w(tag, "Caught an except while trying to remove saved cart. ");
			}
		}
		else {
			Log.w(tag, "There are no saved carts.");
		}
	}
	
	/**
	 * Removes the old entries up to the previously stored size before writing, so a shorter list
	 * leaves no stale keys. With an old size of 3 and a new list of 2, keys _0 to _2 are removed,
	 * _0 and _1 are written, and _size becomes 2. All changes go in one commit.
	 */
	private static void writeList(Context context, List<Long> list, String prefix) {
	    SharedPreferences prefs = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();

	    int size = prefs.getInt(prefix + "_size", 0);

	    for(int i=0; i<size; i++){
	    	editor.remove(prefix + "_" + i);
	    }
	    
	    for(int i=0; i<list.size(); i++)
	    	editor.putLong(prefix + "_" + i, list.get(i));
	    editor.putInt(prefix + "_size", list.size());
	    editor.commit();
	}
	
	/**
	 * Reads the list stored under prefix_uid, the key scheme addSavedCart writes; guest and other
	 * ids are handled the same way.
	 */
	public static List<Long> readList(Context context, String prefix, String uid){
		if(GUEST.equals(uid)) {
			return readList(context, prefix + "_" + uid);
		}
		else {
			return readList(context, prefix + "_" + uid);
		}
	}
	
	/**
	 * An absent size key gives 0 and an empty, mutable list that the add methods append to. A
	 * missing entry inside the range reads as 0.
	 */
	private static List<Long> readList(Context context, String prefix) {
	    SharedPreferences prefs = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
	    int size = prefs.getInt(prefix + "_size", 0);
	    List<Long> data = new ArrayList<Long>(size);
	    for(int i=0; i<size; i++)
	        data.add(prefs.getLong(prefix + "_" + i, 0));
	    return data;
	}
	

}
