/*
 * Holds the reply to fetching one restaurant: a holder whose services list carries Restaurant
 * objects, with no results field of its own, plus the inherited message, code and error.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRestaurantResult extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = -7908186354058514192L;

	public RestoUpdated updated;
	
	public class RestoUpdated implements Serializable{
		private static final long serialVersionUID = 1186221902900449516L;
		/**
		 * Starts empty rather than null.
		 */
		public List<Restaurant> services = new ArrayList<Restaurant>();
	}
}
