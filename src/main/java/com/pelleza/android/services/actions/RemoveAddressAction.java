/*
 * Issues a DELETE for one saved address and types the result as the generic ApiResponse. The id
 * and access token captured by the constructor are spliced into the path, and getParamsNames
 * returns an empty array.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class RemoveAddressAction extends ApiServiceAction<ApiResponse> {

	private String tag = this.getClass().getSimpleName();

	private String accessToken;
	private String id;

	/**
	 * Takes id before accessToken, the reverse order of UpdateAddressAction's constructor, so
	 * callers must not swap the two strings.
	 */
	public RemoveAddressAction(Context context, String id, String accessToken, ApiParam... params) {
		super(context, ApiResponse.class, params);
		
		this.id = id;
		this.accessToken = accessToken;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// For id "42" and token "abc" this yields "addresses/42?oauth_token=abc"; a null id or
		// token is concatenated as the text "null".
		return "addresses/" + id + "?oauth_token=" + accessToken;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {  };
	}
}
