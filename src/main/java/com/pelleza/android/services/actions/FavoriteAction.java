/*
 * Shares one request shape for favoriting any entity. Subclasses supply only the collection name,
 * and the constructor's flag chooses whether the favorite is added or removed.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public abstract class FavoriteAction extends ApiServiceAction<ApiResponse> {

	private String mId;

	private String mTkn;

	public FavoriteAction(final Context paContext, boolean isFavorite, final String paId, final String paTkn) {

		super(paContext, ApiResponse.class);

		mId = paId;
		mTkn = paTkn;

		// True selects POST and false selects DELETE; the choice is fixed once the object is
		// built.
		if (isFavorite) {
			setHttpMethod(HttpMethod.POST);
		} else {
			setHttpMethod(HttpMethod.DELETE);
		}
	}

	@Override
	protected String getAction() {
		// Calls the subclass hook while building the path: a cart with id "42" and token "t" gives
		// "carts/42/favorite?oauth_token=t".
		return getEntityIdentifier() + "/" + mId + "/favorite?oauth_token=" + mTkn;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token"};
	}

	/**
	 * To be implemented by subclasses to name the entity collection used in
	 * the endpoint entity + /:id/favorite (POST to favorite, DELETE to
	 * unfavorite).
	 * 
	 * @return the entity path segment
	 */
	protected abstract String getEntityIdentifier();
}
