/*
 * Builds the POST request that creates a new cart at the fixed path carts.json, with every detail
 * supplied through the ApiParam values given to the constructor. The named parameters cover
 * location, delivery contact, tips, payment, gift certificates, stored or new credit cards and
 * corporate accounts. The list largely matches CheckoutCartAction, whose result type it shares.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.CreateCartResult;

public class CreateCartAction extends ApiServiceAction<CreateCartResult> {

	public CreateCartAction(final Context paContext, final ApiParam... paParams) {

		super(paContext, CreateCartResult.class, paParams);
		setHttpMethod(HttpMethod.POST);

	}

	@Override
	protected String getAction() {
		// The path holds no id and no token, so everything specific to this request must come from
		// the constructor's parameters.
		return "carts.json";
	}

	@Override
	protected String[] getParamsNames() {
		// The credentials appear as named parameters because this path, unlike the checkout path,
		// carries no token. Both a fixed and a percentage tip key are offered, where checkout
		// names only the fixed one.
		return new String[] { "oauth_token",
							  "client_id",
							  "client_secret",
							  ApiParam.Key.serviceId,// STRING String Either
																	// service_id
																	// or
																	// (latitude
																	// and
																	// longitude)
							  "time",// STRING
							  "address1",
							  "address2",
							  "postal_code",// TEXT
							  "latitude",
							  "longitude",
							  ApiParam.Key.fixedTip,
							  ApiParam.Key.percentageTip,
							  ApiParam.Key.name,// STRING
							  "first_name",
							  "last_name",// STRING
							  "phone",// STRING
							  ApiParam.Key.email,// STRING
							  ApiParam.Key.deliveryEmail,// STRING
							  ApiParam.Key.deliveryBackupPhone,// STRING
							  ApiParam.Key.gift,// BOOL
							  ApiParam.Key.foodComments,// STRING
							  ApiParam.Key.useWaiterbucks,// BOOL
							  ApiParam.Key.billingComments,// STRING  
							  ApiParam.Key.billingCode,// STRING
							  ApiParam.Key.billingCodeDescription,// STRING
							  ApiParam.Key.deliveryFirstName,// STRING
							  ApiParam.Key.deliveryLastName,// STRING
							  ApiParam.Key.deliveryPhone,// STRING
							  ApiParam.Key.deliveryComments,// STRING
							  ApiParam.Key.paymentType,// STRING
							  ApiParam.Key.giftCertificateCode1,// STRING
							  ApiParam.Key.giftCertificateAmount_1,
							  ApiParam.Key.creditCardId,// STRING
							  ApiParam.Key.creditCardNumber,// STRING
							  ApiParam.Key.creditCardType,// STRING
							  ApiParam.Key.creditCardExpirationYear,// STRING
							  ApiParam.Key.creditCardExpirationMonth,// STRING
							  ApiParam.Key.creditCardFirstName,// STRING
							  ApiParam.Key.creditCardLastName,// STRING
							  ApiParam.Key.creditCard_billingAddress1,// STRING
							  ApiParam.Key.creditCard_billingAddress2,// STRING
							  ApiParam.Key.creditCard_billingPhone,// STRING
							  ApiParam.Key.creditCard_billingPostal_code,// STRING
							  ApiParam.Key.corporateAccountId// STRING	// Accepts a Corporate Account ID or billing_code value.
		};
	}
}
