/*
 * Sends a PUT to carts/{cartId} that updates a cart and types the result as CreateCartResult. The
 * cart id is the only state the constructor keeps. The token and client credentials are named
 * parameters, not part of the path. The names cover delivery time and address, tips, contact and
 * delivery details, payment type, gift certificate, stored or new credit card with billing
 * address, corporate account and promo code.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.CreateCartResult;

public class UpdateCartAction extends ApiServiceAction<CreateCartResult> {

	private String cartId;

	public UpdateCartAction(Context context, String cartId, ApiParam... params) {
		super(context, CreateCartResult.class, params);
		this.cartId = cartId;
		setHttpMethod(HttpMethod.PUT);
	}

	@Override
	protected String getAction() {
		// A cartId of "15" gives "carts/15"; unlike the address and card updates, no oauth_token
		// query string is added.
		return "carts/" + cartId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret", "time", "address1", "address2", "postal_code", ApiParam.Key.fixedTip, ApiParam.Key.percentageTip, ApiParam.Key.name, "first_name", "last_name",
				"phone", ApiParam.Key.email, ApiParam.Key.deliveryEmail, ApiParam.Key.deliveryBackupPhone, ApiParam.Key.gift, ApiParam.Key.foodComments,
				ApiParam.Key.useWaiterbucks, ApiParam.Key.waiterbucksAmount, ApiParam.Key.billingComments, ApiParam.Key.billingCode, ApiParam.Key.billingCodeDescription, ApiParam.Key.deliveryFirstName,
				ApiParam.Key.deliveryLastName, ApiParam.Key.deliveryPhone, ApiParam.Key.deliveryComments, ApiParam.Key.paymentType, ApiParam.Key.giftCertificateCode1, ApiParam.Key.giftCertificateAmount_1,
				ApiParam.Key.creditCardId, ApiParam.Key.creditCardNumber, ApiParam.Key.creditCardType, ApiParam.Key.creditCardExpirationYear, ApiParam.Key.creditCardExpirationMonth, ApiParam.Key.creditCardFirstName,
				ApiParam.Key.creditCardLastName, ApiParam.Key.creditCard_billingAddress1, ApiParam.Key.creditCard_billingAddress2, ApiParam.Key.creditCard_billingPhone, ApiParam.Key.creditCard_billingPostal_code, ApiParam.Key.corporateAccountId,
				"promo_code" };
	}
}
