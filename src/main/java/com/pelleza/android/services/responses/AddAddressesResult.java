/*
 * Holds the reply to an add-addresses call: an int results value and a nested holder with the
 * Address list, on top of the message, code and error kept by ApiResponse.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddAddressesResult extends ApiResponse implements Result, Serializable {
	private static final long serialVersionUID = -4054764600776128176L;

	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	public int results;
	public AddressUpdated updated;
	
	/**
	 * Inner, not static, so each instance belongs to an enclosing AddAddressesResult; its list
	 * starts empty rather than null.
	 */
	public class AddressUpdated implements Serializable {
		public List<Address> addresses = new ArrayList<Address>();

		@Override
		public String toString() {
			return "AddressUpdated [addresses=" + addresses + "]";
		}
	}
	
	@Override
	public String toString() {
		// Delegates to AddressUpdated.toString, or prints null when updated was never set.
		return "AddAddressesResult [results=" + results + ", updated=" + updated + "]";
	}

}
