/*
 * Sends a DELETE to cart_items/{cartItemId} and types the result as ApiResponse. It builds the
 * same path as RemoveItemFromCartAction but declares no parameter names, so oauth_token and the
 * client credentials are not among its named parameters.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class RemoveItemInCartAction extends ApiServiceAction<ApiResponse> {

	private String tag = this.getClass().getSimpleName();

	private String cartItemId;

	public RemoveItemInCartAction(Context context, String cartItemId, ApiParam... params) {
		super(context, ApiResponse.class, params);
		
		this.cartItemId = cartItemId;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		return "cart_items/" + cartItemId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {  };
	}
}
