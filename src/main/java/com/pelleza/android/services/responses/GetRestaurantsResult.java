/*
 * Holds a list of Integer results and a nested holder of Address objects, the same shape as
 * GetAddressesResult, with toString printing both levels.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRestaurantsResult extends ApiResponse implements Result, Serializable {
	private static final long serialVersionUID = -6987420163472406770L;
	/**
	 * Starts empty; updated stays null until assigned, and toString then prints null for it.
	 */
	public List<Integer> results = new ArrayList<Integer>();
	public AddressUpdated updated;
	
	public class AddressUpdated implements Serializable {
		public List<Address> addresses = new ArrayList<Address>();

		@Override
		public String toString() {
			return "AddressUpdated [addresses=" + addresses + "]";
		}
	}
	
	@Override
	public String toString() {
		return "GetAddressesResult [results=" + results + ", updated=" + updated
				+ "]";
	}
	
}
