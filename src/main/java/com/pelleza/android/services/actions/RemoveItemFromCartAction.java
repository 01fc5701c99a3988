/*
 * Sends a DELETE to cart_items/{cartId} and types the result as AddItemToCartResult. Unlike the
 * address and card removals, no token goes into the path. Instead, oauth_token, client_id and
 * client_secret are the names returned by getParamsNames.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddItemToCartResult;

public class RemoveItemFromCartAction extends ApiServiceAction<AddItemToCartResult> {

	private String tag = this.getClass().getSimpleName();

	private String cartId;
	private String accessToken;

	public RemoveItemFromCartAction(Context context, String cartId, ApiParam... params) {
		super(context, AddItemToCartResult.class, params);
		
		this.cartId = cartId;

		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// A cartId of "7" gives "cart_items/7", with no query string appended.
		return "cart_items/" + cartId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret" };
	}
}
