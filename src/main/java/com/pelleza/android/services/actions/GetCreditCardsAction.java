/*
 * Fetches the user's stored credit cards from credit_cards.json, with only the token named as a
 * parameter. The method is left at the base class default, unlike AddCreditCardAction, which sets
 * POST on a path without the .json suffix.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCreditCardsResult;

public class GetCreditCardsAction extends ApiServiceAction<GetCreditCardsResult> {
	private String tag = getClass().getSimpleName();

	public GetCreditCardsAction(final Context paContext, final ApiParam... paParams) {
		super(paContext, GetCreditCardsResult.class, paParams);
	}

	@Override
	protected String getAction() {
		return "credit_cards.json";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token"// STRING
		};
	}
}
