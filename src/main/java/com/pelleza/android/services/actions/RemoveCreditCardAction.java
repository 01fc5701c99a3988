/*
 * Issues a DELETE for one stored credit card and types the result as ApiResponse. The id and
 * access token from the constructor form the path, and getParamsNames returns an empty array.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class RemoveCreditCardAction extends ApiServiceAction<ApiResponse> {

	private String tag = this.getClass().getSimpleName();

	private String accessToken;
	private String id;

	/**
	 * Takes id before accessToken, the reverse order of UpdateCreditCardAction's constructor.
	 */
	public RemoveCreditCardAction(Context context, String id, String accessToken, ApiParam... params) {
		super(context, ApiResponse.class, params);
		
		this.id = id;
		this.accessToken = accessToken;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// For id "5" and token "abc" this yields "credit_cards/5?oauth_token=abc"; a null argument
		// becomes the text "null" in the path.
		return "credit_cards/" + id + "?oauth_token=" + accessToken;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {  };
	}
}
