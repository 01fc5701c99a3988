/*
 * Stores restaurant search filters and reads the newest set back. saveFilters copies each value of
 * the given entity into a new entity and saves it, so every call adds a row and the cuisine and
 * price lists pass through their JSON encoding again.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.query.Select;

public class OptionFiltersController {
	
	private String tag = getClass().getSimpleName();

	public void saveFilters(OptionFiltersEntity res){
		Log.i(tag, "Saving filters: "+res.toString());
		OptionFiltersEntity filters=new OptionFiltersEntity(
				res.isOpenNow(), 
				res.isDeliveryFree(), 
				res.getCuisines(), 
				res.getDistanceName(), 
				res.getDistance(), 
				res.getPriceName(), 
				res.getPrices(), 
				res.getRatingName(), 
				res.getRating(), 
				res.getDeliveryMinimumName(), 
				res.getDeliveryMinimum(), 
				res.getEstimatedDeliveryName(),
				res.getEstimatedDelivery()
				);
		filters.save();
	}
	
	public OptionFiltersEntity getOptionFilters(){
		
		// Reads the last saved row. Returns null when no row exists.
		return new Select()
	    .from(OptionFiltersEntity.class)
	    .where("id = (SELECT MAX(id) FROM OptionFiltersEntity)")
	    .executeSingle();
	}
}
