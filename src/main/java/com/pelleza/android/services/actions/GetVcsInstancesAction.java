/*
 * Fetches the vcs instances from vcs.json, with the access token stored at construction and
 * appended to the path. No parameter names are declared, so the token in the path is the only
 * credential this action names.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.VcsInstanceResponse;

public class GetVcsInstancesAction extends ApiServiceAction<VcsInstanceResponse> {

	private String mTkn;

	public GetVcsInstancesAction(final Context paContext, String accessTkn, final ApiParam... paParams) {

		super(paContext, VcsInstanceResponse.class, paParams);

		mTkn = accessTkn;
	}

	@Override
	protected String getAction() {
		return "vcs.json?oauth_token=" + mTkn;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {};
	}
}
