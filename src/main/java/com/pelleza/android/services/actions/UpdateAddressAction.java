/*
 * Sends a PUT that edits one saved address and types the result as AddAddressesResult. The id and
 * access token kept from the constructor are placed in the path. getParamsNames lists the editable
 * fields, including zip_code.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddAddressesResult;

public class UpdateAddressAction extends ApiServiceAction<AddAddressesResult> {

	private String tag = this.getClass().getSimpleName();

	private String accessToken;
	private String id;

	/**
	 * The token comes before the id here, the opposite order from RemoveAddressAction; swapping
	 * the two strings builds a path with the token as the address id.
	 */
	public UpdateAddressAction(Context context, String accessTkn, String id, ApiParam... params) {
		super(context, AddAddressesResult.class, params);
		this.accessToken = accessTkn;
		this.id = id;
		setHttpMethod(HttpMethod.PUT);
	}

	@Override
	protected String getAction() {
		// For id "42" and token "abc" this yields "addresses/42?oauth_token=abc".
		return "addresses/" + id + "?oauth_token=" + accessToken;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "address1", "address2", "alias", "first_name", "last_name", "company", "postal_code", "zip_code", "phone", "comments", "default_billing",
				ApiParam.Key.defaultDelivery, ApiParam.Key.defaultWaiterpoints };
	}
}
