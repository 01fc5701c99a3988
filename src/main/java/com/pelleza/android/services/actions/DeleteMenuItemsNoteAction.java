/*
 * Builds the DELETE request that removes the note on one menu item. The item id is stored at
 * construction and placed in the path, while the token goes as a named parameter.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class DeleteMenuItemsNoteAction extends ApiServiceAction<ApiResponse> {

	private String menu_item_id;

	public DeleteMenuItemsNoteAction(final Context paContext, final String menu_item_id, final ApiParam... paParams) {

		super(paContext, ApiResponse.class, paParams);
		this.menu_item_id = menu_item_id;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// Item "5" gives "menu_items/5/note".
		return "menu_items/" + menu_item_id + "/note";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token" };
	}

}
