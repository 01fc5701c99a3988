/*
 * Builds a POST request that registers a user, with the result typed as MeResult. The path carries
 * client_id and client_secret in its query string. getParamsNames lists the fields the request may
 * carry: account, password, profile, address, referral, marketing and terms consent, and Facebook
 * and Google sign-in.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MeResult;

public class RegisterAction extends ApiServiceAction<MeResult> {

	private String tag = this.getClass().getSimpleName();

	public RegisterAction(Context context, ApiParam... params) {
		super(context, MeResult.class, params);
		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "users.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
	}

	@Override
	protected String[] getParamsNames() {
		// This list matches UpdateUserAction's except that facebook_access_token comes before
		// facebook_email here. A fresh array is built on every call, and literal names sit
		// alongside ApiParam.Key constants.
		return new String[] { "client_id", "client_secret", ApiParam.Key.username, ApiParam.Key.email, 
				ApiParam.Key.currentPassword, ApiParam.Key.password, ApiParam.Key.passwordConfirmation, 
				"first_name","last_name","company",
				"address1","address2","postal_code","zip_code",
				"phone", ApiParam.Key.timeZone, ApiParam.Key.referred_by, ApiParam.Key.referralDetails, 
				ApiParam.Key.marketingOptOut, ApiParam.Key.acceptTermsOfService,
				"facebook_id", "facebook_access_token", "facebook_email", "google_id", "google_access_token", "google_email"};
	}
}
