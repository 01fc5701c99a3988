/*
 * Sends a PUT that updates the user with the given id, typing the result as MeResult as
 * RegisterAction does. The path is built from the userId and token kept by the constructor.
 * getParamsNames repeats RegisterAction's field list, with the two Facebook names in swapped
 * order.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MeResult;

public class UpdateUserAction extends ApiServiceAction<MeResult> {

	private String tag = this.getClass().getSimpleName();

	private String accessToken;

	private String userId;

	/**
	 * Takes the token before the user id; passing them the other way round builds a path with the
	 * token as the user id.
	 */
	public UpdateUserAction(Context context, String accessTkn, String userId, ApiParam... params) {
		super(context, MeResult.class, params);
		accessToken = accessTkn;
		this.userId = userId;
		setHttpMethod(HttpMethod.PUT);
	}

	@Override
	protected String getAction() {
		// A userId of "9" with token "abc" gives "users/9?oauth_token=abc"; a null value is
		// concatenated as the text "null".
		return "users/" + userId + "?oauth_token=" + accessToken;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {
				"client_id", "client_secret", ApiParam.Key.username, ApiParam.Key.email, ApiParam.Key.currentPassword, ApiParam.Key.password, ApiParam.Key.passwordConfirmation, "first_name",
						"last_name", "company", "address1", "address2", "postal_code", "zip_code", "phone", ApiParam.Key.timeZone, ApiParam.Key.referred_by, ApiParam.Key.referralDetails, ApiParam.Key.marketingOptOut, ApiParam.Key.acceptTermsOfService,
						"facebook_id", "facebook_email", "facebook_access_token", "google_id", "google_access_token", "google_email" };
	}
}
