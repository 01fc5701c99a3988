/*
 * Builds the POST login request in one of two ways. One constructor turns a user name and password
 * into a Basic authorization header; the other sends only social login values as parameters. Both
 * constructors use the same fixed login path.
 */
package com.pelleza.android.services.actions;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.LoginResult;
import com.pelleza.android.utils.AppUtils;

public class LoginAction extends ApiServiceAction<LoginResult> {

	private static final String tag = "LoginAction";

	/**
	 * 
	 * @param paContext
	 * @param userName
	 * @param userPass
	 * @param paParams
	 *            This are the possible values in this order
	 *            (facebook_id,facebook_access_token,facebook_email,google_id,google_email,google_access_token)
	 */
	public LoginAction(final Context paContext, final String userName, final String userPass, final ApiParam... paParams) {
		super(paContext, LoginResult.class, paParams);

		addCustomHeaders("Host", AppUtils.getBaseDomain(paContext));
		// With user "a" and password "b" the joined text is "a:b", which encodes to the header
		// value "Basic YTpi"; a null name or password becomes the text null. NO_WRAP keeps the
		// Base64 output on one line, since a line break would split the header.
		String up = userName + ":" + userPass;
		// The actual header value
		String authHeader = "Basic " + Base64.encodeToString(up.getBytes(), Base64.NO_WRAP);

		Log.i(tag, "Authorization header added");

		addCustomHeaders("Authorization", authHeader);

		setHttpMethod(HttpMethod.POST);
	}

	public LoginAction(final Context paContext, final ApiParam... paParams) {
		super(paContext, LoginResult.class, paParams);
		Log.i(tag, "No header values");
		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "login.json?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=oauth://callback";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {
						"facebook_id",
					    "facebook_access_token",
					    "facebook_email",
					    "google_id",
					    "google_email",
					    "google_access_token"
		};
	}
}
