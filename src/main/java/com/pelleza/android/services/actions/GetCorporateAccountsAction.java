/*
 * Fetches the corporate accounts available to the user from corporate_accounts.json, naming only
 * the token. No method is set, so the base class default applies.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCorporateAccountsResult;

public class GetCorporateAccountsAction extends ApiServiceAction<GetCorporateAccountsResult> {

	public GetCorporateAccountsAction(final Context paContext, final ApiParam... paParams) {
		super(paContext, GetCorporateAccountsResult.class, paParams);

	}

	@Override
	protected String getAction() {
		return "corporate_accounts.json";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",// STRING
		};
	}

}
