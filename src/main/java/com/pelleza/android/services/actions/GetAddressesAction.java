/*
 * Fetches the user's saved addresses from addresses.json using the credentials passed as ApiParam
 * values. No HTTP method is set here, so the request uses the base class's starting method.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetAddressesResult;

public class GetAddressesAction extends ApiServiceAction<GetAddressesResult> {

	public GetAddressesAction(final Context paContext, final ApiParam... paParams) {
		super(paContext, GetAddressesResult.class, paParams);

	}

	@Override
	protected String getAction() {
		return "addresses.json";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "client_id",
				"client_secret",
				"oauth_token"
		};
	}
}
