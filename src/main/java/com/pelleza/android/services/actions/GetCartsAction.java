/*
 * Builds the GET request that lists the user's carts from carts.json. Favorites, vcs, paging,
 * query and sort are optional named parameters.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCartsResponse;

public class GetCartsAction extends ApiServiceAction<GetCartsResponse> {

	public GetCartsAction(Context paContext, final ApiParam... paParams) {
		// Passes true in the base constructor's boolean position, as GetHistoryCartsAction also
		// does; the other actions here use the shorter constructor.
		super(paContext, GetCartsResponse.class, true, paParams);
		setHttpMethod(HttpMethod.GET);
	}

	@Override
	protected String getAction() {
		return "carts.json";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
							  "client_id",
							  "client_secret",
							  "favorites",
							  "vcs",
							  "page",
							  "per_page",
							  "query",
							  "sort",
		};
	}
}
