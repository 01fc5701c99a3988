/*
 * Fetches one restaurant by id from the services path and reads the answer as a
 * GetRestaurantResult. It takes ServiceParam values instead of ApiParam, and it leaves the HTTP
 * method at the base default.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.ServiceParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetRestaurantResult;

public class GetRestaurantAction extends ApiServiceAction<GetRestaurantResult> {

	private String mId;

	public GetRestaurantAction(final Context paContext, final String paId, final ServiceParam... paParams) {

		super(paContext, GetRestaurantResult.class, paParams);

		mId = paId;
	}

	@Override
	protected String getAction() {
		return "services/" + mId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
							  "client_id",
							  "client_secret"
		};
	}
}
