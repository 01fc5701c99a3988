/*
 * Sends a PUT to cart_items/{cartItemId} to change one cart line and types the result as
 * ApiResponse. The token and client credentials are declared as parameter names. So are the menu
 * item, option choices, quantity, comments, ordered_for and the billing code fields.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class UpdateItemInCartAction extends ApiServiceAction<ApiResponse> {

	private String cartItemId;

	public UpdateItemInCartAction(Context context, String cartItemId, ApiParam... params) {
		super(context, ApiResponse.class, params);
		this.cartItemId = cartItemId;
		setHttpMethod(HttpMethod.PUT);
	}

	@Override
	protected String getAction() {
		return "cart_items/" + cartItemId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret", "menu_item_id", "menu_item_option_choice_ids", "quantity", "comments", "ordered_for", ApiParam.Key.billingCode, ApiParam.Key.billingCodeNotes };
	}
}
