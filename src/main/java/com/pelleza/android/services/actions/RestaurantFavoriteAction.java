/*
 * Specializes FavoriteAction by supplying "services" as the entity identifier; the constructor
 * passes every argument straight through.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

public class RestaurantFavoriteAction extends FavoriteAction {

	public RestaurantFavoriteAction(Context context, boolean isOn, String merchantId, String accessToken) {
		super(context, isOn, merchantId, accessToken);
	}

	@Override
	protected String getEntityIdentifier() {
		return "services";
	}
}
