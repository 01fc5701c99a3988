/*
 * Persists one set of search filters as an ActiveAndroid row. Scalar filters map straight to
 * columns, while the cuisine and price lists are each stored as a JSON object string and rebuilt
 * into lists by their getters. A JSON error is logged and yields an empty object when writing or
 * an empty list when reading.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleza.android.model.CuisineType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "OptionFiltersEntity")
public class OptionFiltersEntity extends Model implements Serializable{

	private static final long serialVersionUID = -549339031382363398L;
		
	/**
	 * Not a column; used only as the log tag.
	 */
	private final String tag = getClass().getSimpleName();
	
	@Column(name = "isOpenNow")
	private boolean isOpenNow;
	
	@Column(name = "isDeliveryFree")
	private boolean isDeliveryFree;
	
	/**
	 * Holds text such as {"cuisines":["Thai","Pizza"]}, built from each CuisineType's name.
	 */
	@Column(name = "cuisines")
	private String cuisines;
	
	@Column(name = "distanceName")
	private String distanceName;
	
	@Column(name = "distance")
	private float distance;
	
	@Column(name = "priceName")
	private String priceName;
	
	/**
	 * Holds text such as {"prices":[1,3]}.
	 */
	@Column(name = "prices")
	private String prices;
	
	@Column(name = "ratingName")
	private String ratingName;
	
	@Column(name = "rating")
	private float rating;
	
	@Column(name = "deliveryMinimumName")
	private String deliveryMinimumName;
	
	@Column(name = "deliveryMinimum")
	private float deliveryMinimum;
	
	@Column(name = "estimatedDeliveryName")
	private String estimatedDeliveryName;
	
	@Column(name = "estimatedDelivery")
	private float estimatedDelivery;
	
	/**
	 * Leaves both list columns null until a setter runs or a row is loaded; the getters then
	 * return empty lists.
	 */
	public OptionFiltersEntity(){
		
	}

	/**
	 * Null or empty lists store an empty array, so cuisines becomes {"cuisines":[]} rather than
	 * null.
	 */
	public OptionFiltersEntity(boolean isOpenNow, boolean isDeliveryFree,
			List<CuisineType> cuisines, String distanceName, float distance,
			String priceName, List<Integer> prices, String ratingName,
			float rating, String deliveryMinimumName, float deliveryMinimum,
			String estimatedDeliveryName, float estimatedDelivery) {
		super();
		this.isOpenNow = isOpenNow;
		this.isDeliveryFree = isDeliveryFree;
		
		this.cuisines	= transformCuisineListToJson(cuisines).toString();
		
		this.distanceName = distanceName;
		this.distance = distance;
		this.priceName = priceName;
		this.prices = transformPricesListToJson(prices).toString();
		this.ratingName = ratingName;
		this.rating = rating;
		this.deliveryMinimumName = deliveryMinimumName;
		this.deliveryMinimum = deliveryMinimum;
		this.estimatedDeliveryName = estimatedDeliveryName;
		this.estimatedDelivery = estimatedDelivery;
	}

	public boolean isOpenNow() {
		return isOpenNow;
	}

	public void setOpenNow(boolean isOpenNow) {
		this.isOpenNow = isOpenNow;
	}

	public boolean isDeliveryFree() {
		return isDeliveryFree;
	}

	public void setDeliveryFree(boolean isDeliveryFree) {
		this.isDeliveryFree = isDeliveryFree;
	}

	/**
	 * A null column or unparsable text gives an empty list, so callers do not get null here.
	 */
	public List<CuisineType> getCuisines() {
		try {
			if(cuisines!=null){
				// The text must be a JSON object holding a cuisines array; a plain array string
				// fails here and gives an empty list.
				JSONObject json = new JSONObject(this.cuisines);
				return transformJsonToCuisineList(json);
			}else return new ArrayList<CuisineType>();
		} catch (JSONException e) {
			e.printStackTrace();
			return new ArrayList<CuisineType>();
		}
	}

	private JSONObject transformCuisineListToJson(List<CuisineType> list){

		JSONObject json;
		try {
			json = new JSONObject();
			JSONArray arr = new JSONArray();
			if(list!=null && list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					arr.put(list.get(i).name);
				}
			}

			json.put("cuisines", arr);


		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
			// On failure the stored text becomes {}, which the reader later turns into an empty
			// list because the cuisines key is missing.
			json= new JSONObject();
		}

		return json;
	}

	private List<CuisineType> transformJsonToCuisineList(JSONObject cuisines) {
		List<CuisineType> list;
		try {
			// getJSONArray throws when the key is missing or not an array, which the catch below
			// handles.
			JSONArray arr=cuisines.getJSONArray("cuisines");
			list = new ArrayList<CuisineType>();
			if(arr!=null && arr.length()>0){
				for (int i = 0; i < arr.length(); i++) {
					Log.d(tag, "the cuisine type to add is: "+arr.get(i).toString());
					// Each rebuilt CuisineType gets its array index as the second constructor
					// argument, so ["Thai","Pizza"] yields indexes 0 and 1.
					list.add(new CuisineType(arr.get(i).toString(),i));
				}
			}
		} catch (JSONException e) {
			Log.e(tag, e.getLocalizedMessage());
			list = new ArrayList<CuisineType>();
		}
		return list;
	}

	/**
	 * A null argument is ignored and the stored text stays as it was; an empty list stores an
	 * empty array.
	 */
	public void setCuisines(List<CuisineType> cuisines) {
		if(cuisines!=null){
			this.cuisines = transformCuisineListToJson(cuisines).toString();
		}


	}

	public String getDistanceName() {
		return distanceName;
	}

	public void setDistanceName(String distanceName) {
		this.distanceName = distanceName;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getPriceName() {
		return priceName;
	}

	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}

	/**
	 * Parses the stored text and returns its integers in order, e.g. {"prices":[1,3]} gives [1,
	 * 3]; null or bad text gives an empty list.
	 */
	public List<Integer> getPrices() {
		List<Integer> list;
		try {
			if(prices!=null){
				JSONObject price = new JSONObject(this.prices);
				return transformJsonToPricesList(price);
			}else list = new ArrayList<Integer>();
		} catch (JSONException e) {
			Log.d(tag, "Unable to get the prices");
			list = new ArrayList<Integer>();
		}
		return list;
	}

	private JSONObject transformPricesListToJson(List<Integer> list){

		JSONObject json;
		try {
			json = new JSONObject();
			JSONArray arr = new JSONArray();
			if(list!=null && list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					// Integers go in as JSON numbers, so the reader can read them back with
					// getInt.
					arr.put(list.get(i));
				}
			}

			json.put("prices", arr);


		} catch (JSONException je) {
			Log.e(tag, je.getMessage());
			json= new JSONObject();
		}
		return json;
	}
	private List<Integer> transformJsonToPricesList(JSONObject prices) {
		List<Integer> list;
		try {
			JSONArray arr=prices.getJSONArray("prices");
			list = new ArrayList<Integer>();
			if(arr!=null && arr.length()>0){
				for (int i = 0; i < arr.length(); i++) {
					Log.d(tag, "The price to ladd is: "+arr.getInt(i));
					// getInt fails on a value that cannot be read as an int, and the catch then
					// discards all prices read so far.
					list.add(arr.getInt(i));
				}
			}
		} catch (JSONException je) {
			Log.e(tag, je.getLocalizedMessage());
			list = new ArrayList<Integer>();
		}
		return list;
	}

	/**
	 * Like setCuisines, null leaves the stored prices unchanged.
	 */
	public void setPrices(List<Integer> prices) {
		if(prices!=null){
			this.prices = transformPricesListToJson(prices).toString();
		}
	}

	public String getRatingName() {
		return ratingName;
	}

	public void setRatingName(String ratingName) {
		this.ratingName = ratingName;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getDeliveryMinimumName() {
		return deliveryMinimumName;
	}

	public void setDeliveryMinimumName(String deliveryMinimumName) {
		this.deliveryMinimumName = deliveryMinimumName;
	}

	public float getDeliveryMinimum() {
		return deliveryMinimum;
	}

	public void setDeliveryMinimum(float deliveryMinimum) {
		this.deliveryMinimum = deliveryMinimum;
	}

	public String getEstimatedDeliveryName() {
		return estimatedDeliveryName;
	}

	public void setEstimatedDeliveryName(String estimatedDeliveryName) {
		this.estimatedDeliveryName = estimatedDeliveryName;
	}

	public float getEstimatedDelivery() {
		return estimatedDelivery;
	}

	public void setEstimatedDelivery(float estimatedDelivery) {
		this.estimatedDelivery = estimatedDelivery;
	}
}
