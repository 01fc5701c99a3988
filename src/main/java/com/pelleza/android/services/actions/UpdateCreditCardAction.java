/*
 * Sends a PUT that edits one stored credit card and types the result as ApiResponse. The id and
 * token from the constructor form the path. The name oauth_token also appears among the declared
 * parameter names, alongside the card and billing fields.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class UpdateCreditCardAction extends ApiServiceAction<ApiResponse> {

	private String tag = this.getClass().getSimpleName();

	private String accessToken;
	private String id;

	/**
	 * Takes the token first and the id second, the reverse of RemoveCreditCardAction's
	 * constructor.
	 */
	public UpdateCreditCardAction(Context context, String accessTkn, String id, ApiParam... params) {
		super(context, ApiResponse.class, params);
		accessToken = accessTkn;
		this.id = id;
		setHttpMethod(HttpMethod.PUT);
	}

	@Override
	protected String getAction() {
		// For id "5" and token "abc" this yields "credit_cards/5?oauth_token=abc".
		return "credit_cards/" + id + "?oauth_token=" + accessToken;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "type", "number", "expiration_year",
				"expiration_month", "alias", "first_name", "last_name", "billing_address1", "billing_address2",
				"billing_postal_code", "billing_phone" };
	}
}
