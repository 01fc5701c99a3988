/*
 * Holds the current search filters: distance, delivery minimum, rating, estimated delivery, prices
 * and cuisine, each as its own filter object, plus open-now and free-delivery flags kept as
 * strings. A shared instance comes from newInstance and lives until destroyInstance. resetFilters
 * rebuilds every filter object with its defaults. Most setters ignore null and pass a selection to
 * the matching filter, and hasFilterChanged reports whether anything differs from the defaults.
 */
package com.pelleza.android.model;

import java.util.List;

public class Filters {

	private DistanceFilter mDistanceFilter;
	private DeliveryMinimumFilter mDeliveryMinFilter;
	private RatingFilter mRatingFilter;
	private EstimatedDeliveryFilter mEstimatedDelFilter;
	private PricesFilter mPricesFilter;
	
	private CuisineFilter mCuisineFilter;
	
	private String open_now;
	private String free_delivery;
	
	private final String tag = getClass().getSimpleName();

	/**
	 * Process-wide instance; the public constructor still allows separate instances that do not
	 * share it.
	 */
	private static Filters mInstance = null;
	
	/**
	 * resetFilters fills every field, so all filter objects are non-null right after construction.
	 */
	public Filters() {
		resetFilters();
	}
	
	public static Filters newInstance() {
    	if(mInstance == null) {
    		mInstance = new Filters();
    	}
    	return mInstance;
    }
	
	/**
	 * Flags are stored as "true"/"false" strings and parsed back by the getters and
	 * hasFilterChanged.
	 */
	public void setOpenNow(boolean op) {
		open_now = String.valueOf(op);
	}
	
	public boolean getOpenNow() {
		return Boolean.parseBoolean(open_now);
	}
	
	public void setFreeDelivery(boolean delivery) {
		free_delivery = String.valueOf(delivery);
	}
	
	public boolean getFreeDelivery() {
		return Boolean.parseBoolean(free_delivery);
	}
	
	/**
	 * Null leaves the current cuisine selection unchanged.
	 */
	public void setCuisineFilter(List<CuisineType> typeSelected) {
		if(typeSelected != null) {
			mCuisineFilter.setSelectedOption(typeSelected);
		}
	}

	public List<CuisineType> getCuisineFilterSelected() {
		return mCuisineFilter.getSelectedOption();
	}
	
	public CuisineFilter getCuisineFilter() {
		return mCuisineFilter;
	}
	
	
	public void setEstimatedDeliveryFilter(EstimatedDeliveryFilter.options option) {
		if(option != null) {
			mEstimatedDelFilter.setSelectedOption(option);
		}
	}
	
	public EstimatedDeliveryFilter.options getEstimatedDeliveryFilterSelected() {
		return mEstimatedDelFilter.getSelectedOption();
	}
	
	public EstimatedDeliveryFilter getEstimatedDeliveryFilter() {
		return mEstimatedDelFilter;
	}
	
	
	public void setRatingFilter(RatingFilter.options option) {
		if(option != null) {
			mRatingFilter.setSelectedOption(option);
		}
	}
	
	public RatingFilter.options getRatingOptionSelected() {
		return mRatingFilter.getSelectedOption();
	}
	
	public RatingFilter getRatingFilter() {
		return mRatingFilter;
	}
	
	public void setDeliveryMinFilter(DeliveryMinimumFilter.options option) {
		if(option != null) {
			mDeliveryMinFilter.setSelectedOption(option);
		}
	}
	
	public DeliveryMinimumFilter.options getDeliveryMinFilterSelected() {
		return mDeliveryMinFilter.getSelectedOption();
	}
	
	public DeliveryMinimumFilter getDeliveryMinFilter() {
		return mDeliveryMinFilter;
	}
	
	
	/**
	 * Unlike the other setters, null is passed straight on to the distance filter.
	 */
	public void setDistanceFilter(DistanceFilter.options option) {
		mDistanceFilter.setSelectedOption(option);
	}
	
	public DistanceFilter.options getDistanceFilterSelected() {
		return mDistanceFilter.getSelectedOption();
	}

	public DistanceFilter getDistanceFilterOptions() {
		return mDistanceFilter;
	}
	
	
	public void setPricesFilter(List<PricesFilter.options> option) {
		if(option != null) {
			mPricesFilter.setSelectedOption(option);
		}
	}
	
	public List<PricesFilter.options> getPricesFilterSelected() {
		return mPricesFilter.getSelectedOption();
	}
	
	public PricesFilter getPricesFilter() {
		return mPricesFilter;
	}
	
	/**
	 * Replaces the filter objects rather than clearing them, so filter references taken earlier
	 * from the getters keep their old state.
	 */
	public void resetFilters() {
		mDistanceFilter = new DistanceFilter();
		mDeliveryMinFilter = new DeliveryMinimumFilter();
		mRatingFilter = new RatingFilter();
		mEstimatedDelFilter = new EstimatedDeliveryFilter();
		mPricesFilter = new PricesFilter();
		mCuisineFilter = new CuisineFilter();
		open_now = String.valueOf(false);
		free_delivery = String.valueOf(false);
	}
	
	public static void destroyInstance() {
		if(mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * Distance is checked first and sets the starting value; the rest form one else-if chain where
	 * the first non-default filter sets true, so later checks are skipped and nothing resets it to
	 * false. Example: distance explicitly set to any gives false, then a non-empty prices list
	 * makes the result true.
	 */
	public boolean hasFilterChanged() {
		boolean hasChanged = false;
		
		if(mDistanceFilter.getSelectedOption() != null) {
			if(mDistanceFilter.changed) {
				// An explicitly chosen any counts as unchanged; options are compared by their
				// string form.
				if(mDistanceFilter.getSelectedOption().toString().equals(DistanceFilter.options.any.toString())) {
					hasChanged = false;
				} else {
					hasChanged = true;
				}
			} else {
				// With no explicit change, a positive radius still counts as a change.
				if(mDistanceFilter.mRadius > 0.0) {
					hasChanged = true;
				} else {
					hasChanged = false;
				}
			}
		} 
		if(mDeliveryMinFilter.getSelectedOption() != null && 
				!mDeliveryMinFilter.getSelectedOption().equals(DeliveryMinimumFilter.options.all)) {
			hasChanged = true;
		} else if(mRatingFilter.getSelectedOption() != null && 
				!mRatingFilter.getSelectedOption().equals(RatingFilter.options.any)) {
			hasChanged = true;
		} else if(mEstimatedDelFilter.getSelectedOption() != null && 
				!mEstimatedDelFilter.getSelectedOption().equals(EstimatedDeliveryFilter.options.any)) {
			hasChanged = true;
		} else if(mPricesFilter.getSelectedOption() != null && mPricesFilter.getSelectedOption().size() > 0) {
			hasChanged = true;
		} else if(mCuisineFilter.getSelectedOption() != null && mCuisineFilter.getSelectedOption().size() > 0){
			hasChanged = true;
		} else if(Boolean.parseBoolean(open_now)) {
			hasChanged = true;
		} else if(Boolean.parseBoolean(free_delivery)) {
			hasChanged = true;
		}
		
		return hasChanged;
	}
}
