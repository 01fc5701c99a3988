/*
 * Posts a password-reset request to password_resets.json with the client credentials in the query
 * string. Email is the only declared parameter name, and the result is typed as ApiResponse.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class ResetPasswordAction extends ApiServiceAction<ApiResponse> {

	private String tag = this.getClass().getSimpleName();

	public ResetPasswordAction(Context context, ApiParam... params) {
		super(context, ApiResponse.class, params);
		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "password_resets.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { ApiParam.Key.email };
	}
}
