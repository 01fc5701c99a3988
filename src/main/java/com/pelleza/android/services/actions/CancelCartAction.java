/*
 * Builds the DELETE request that cancels the cart whose id is given at construction; the id goes
 * into the path and the credentials travel as named parameters.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class CancelCartAction extends ApiServiceAction<ApiResponse> {

	private String cartId;

	public CancelCartAction(Context paContext, String cartId, final ApiParam... paParams) {
		super(paContext, ApiResponse.class, paParams);
		this.cartId = cartId;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// A cart id "17" gives "carts/17"; a null id gives "carts/null".
		return "carts/" + cartId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
				"client_id",
				"client_secret",
		};
	}
}
