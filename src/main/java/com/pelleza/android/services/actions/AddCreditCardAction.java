/*
 * Builds the POST request that stores a credit card for the user whose token is passed in. Only
 * the context and the result type reach the base constructor here. The names listed cover the card
 * type, number, expiry, holder and billing address.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class AddCreditCardAction extends ApiServiceAction<ApiResponse> {
	private String tag = getClass().getSimpleName();

	private String mTkn;

	public AddCreditCardAction(final Context paContext, final String paTkn) {
		super(paContext, ApiResponse.class);

		mTkn = paTkn;

		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		// For token "t" this returns "credit_cards?oauth_token=t"; the response is read as the
		// generic ApiResponse.
		return "credit_cards?oauth_token=" + mTkn;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
							  "type",// STRING
							  "number",// STRING
							  "expiration_year",// STRING
							  "expiration_month",// STRING
							  "alias",// STRING
							  "first_name",// STRING
							  "last_name",// STRING
							  "billing_address1",// STRING
							  "billing_address2",// STRING
							  "billing_postal_code",// STRING
							  "billing_phone",// STRING
		};
	}
}
