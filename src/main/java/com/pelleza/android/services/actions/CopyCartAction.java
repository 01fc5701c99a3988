/*
 * Builds the POST request that copies an existing cart and reads the answer as a GetCartResult.
 * The source cart id goes in the path, and a name and a time may be sent alongside the
 * credentials.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCartResult;

public class CopyCartAction extends ApiServiceAction<GetCartResult> {

	private String cartId;

	public CopyCartAction(Context paContext, String cartId, final ApiParam... paParams) {

		super(paContext, GetCartResult.class, paParams);
		this.cartId = cartId;
		setHttpMethod(HttpMethod.POST);

	}

	@Override
	protected String getAction() {
		return "carts/" + cartId + "/copy";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
				"client_id",
				"client_secret",
				ApiParam.Key.name,
				"time"
		};
	}
}
