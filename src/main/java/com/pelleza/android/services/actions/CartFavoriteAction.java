/*
 * Marks or unmarks a cart as a favorite by naming the "carts" collection for the shared favorite
 * endpoint in FavoriteAction.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

public class CartFavoriteAction extends FavoriteAction {

	public CartFavoriteAction(final Context paContext, boolean isFavorite, final String paId, final String paTkn) {
		super(paContext, isFavorite, paId, paTkn);
	}

	@Override
	protected String getEntityIdentifier() {
		return "carts";
	}
}
