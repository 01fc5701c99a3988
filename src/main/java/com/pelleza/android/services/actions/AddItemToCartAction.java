/*
 * Builds the POST request that adds one menu item to a cart. The cart id, item id, chosen option
 * ids, quantity and billing code travel as the ApiParam values passed to the constructor. Unlike
 * the actions that keep a token field, the path is fixed and the token is just one of the named
 * parameters.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddItemToCartResult;

public class AddItemToCartAction extends ApiServiceAction<AddItemToCartResult> {

	public AddItemToCartAction(final Context paContext, final ApiParam... paParams) {
		super(paContext, AddItemToCartResult.class, paParams);

		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "cart_items.json";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {  "oauth_token",
					    "client_id",
					    "client_secret",
					    "cart_id",
					    "menu_item_id",
					    "menu_item_option_choice_ids",
					    "quantity",
					    "comments",
					    "ordered_for",
					    ApiParam.Key.billingCode,// STRING
					    ApiParam.Key.billingCodeNotes,// Text
		};
	}

}
