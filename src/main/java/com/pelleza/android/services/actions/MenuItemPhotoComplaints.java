/*
 * Builds the POST request that reports a menu item photo, named by the menu_item_photo_id
 * parameter. Apart from the path and that parameter name, it matches MenuItemCommentComplaints.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class MenuItemPhotoComplaints extends ApiServiceAction<ApiResponse> {

	public MenuItemPhotoComplaints(final Context paContext, final ApiParam... paParams) {
		super(paContext, ApiResponse.class, paParams);
		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "menu_item_photo_complaints";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",  
				"menu_item_photo_id"
		};
	}

}
