/*
 * Builds the POST request that creates a saved address for the user whose token is given at
 * construction. The token is kept in a field and concatenated into the action path. The parameter
 * list names the address fields, ending with three boolean default flags for billing, delivery and
 * waiterpoints.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddAddressesResult;

public class AddAddressAction extends ApiServiceAction<AddAddressesResult> {
	private String tag = getClass().getSimpleName();

	private String mTkn;

	public AddAddressAction(final Context paContext, final String paTkn) {
		super(paContext, AddAddressesResult.class);

		mTkn = paTkn;

		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		// The token is appended without encoding, so a token "t" gives "addresses?oauth_token=t"
		// and a null token gives "addresses?oauth_token=null".
		return "addresses?oauth_token=" + mTkn;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",// STRING
							  "address1",
							  "address2",// STRING
							  "alias",// STRING
							  "first_name",// STRING
							  "last_name",// STRING
							  "company",// STRING
							  "postal_code",// STRING
							  "phone",// STRING
							  "zip_code",// STRING
							  "comments",// STRING
							  "default_billing",// BOOL
							  ApiParam.Key.defaultDelivery,// BOOL
							  ApiParam.Key.defaultWaiterpoints,// BOOL 
		};
	}

}
