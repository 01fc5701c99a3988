/*
 * Posts a new address to addresses.json and types the response as LoginResult. The path carries no
 * token or client credentials. getParamsNames lists the address, contact and default-flag fields.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.LoginResult;

public class SaveAddressAction extends ApiServiceAction<LoginResult> {

	private String tag = this.getClass().getSimpleName();

	public SaveAddressAction(Context context, ApiParam... params) {
		super(context, LoginResult.class, params);
		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "addresses.json";
	}

	@Override
	protected String[] getParamsNames() {
		// default_billing is a literal name here, while the delivery and waiterpoints defaults
		// come from ApiParam.Key; zip_code is not listed, unlike UpdateAddressAction.
		return new String[] { "address1", "address2", "postal_code",
				"comments", "alias", "first_name", "last_name", "company",
				"phone", "default_billing", ApiParam.Key.defaultDelivery, ApiParam.Key.defaultWaiterpoints };
	}
}
