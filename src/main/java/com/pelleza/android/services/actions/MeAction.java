/*
 * Fetches the signed-in user's profile from me.json, with the access token stored at construction
 * and appended to the path. No parameter names are declared, and the method is left at the base
 * default.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MeResult;

public class MeAction extends ApiServiceAction<MeResult> {
	private String tag = getClass().getSimpleName();

	private String mTkn;

	public MeAction(final Context paContext, String accessTkn, final ApiParam... paParams) {
		super(paContext, MeResult.class, paParams);
		mTkn = accessTkn;
	}

	@Override
	protected String getAction() {
		return "me.json?oauth_token=" + mTkn;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {};
	}
}
