/*
 * Fetches one menu by the id given at construction, placing the id in the menus path. The token
 * and client credentials go as named parameters, and the method is left at the base default.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MenuResult;

public class MenuAction extends ApiServiceAction<MenuResult> {
	private String menuId;
   
	
	public MenuAction(final Context paContext, String menuId, final ApiParam... paParams) {
		super(paContext, MenuResult.class, paParams);
		this.menuId = menuId;
	}

	@Override
	protected String getAction() {
		return "menus/" + menuId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
				"client_id",
				"client_secret"
		};
	}

}
