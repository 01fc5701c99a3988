/*
 * Turns a MenuResult into a saved MenuEntity row and later rebuilds that menu as a tree. getMenu
 * finds the row by menuId, then fills its sections and each section's items with queries on the
 * parent's row id.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.query.Select;
import com.pelleza.android.services.responses.MenuResult;

import java.util.List;

public class MenuController {
	
	private String tag = getClass().getSimpleName();
	
	public MenuEntity saveMenu(MenuResult res){
		Log.i(tag, "Saving menu: "+res.toString());
		MenuEntity me=new MenuEntity(res);
		me.save();
		return me;
	}
	
	public MenuEntity getMenu(int menuId){
		
		MenuEntity menu =new Select()
		.from(MenuEntity.class)
		.where("menuId = ?", menuId)
		.executeSingle();
		
		// With no match, null is returned as is; otherwise one query loads the sections and one
		// more runs per section for its items.
		if(menu!=null){
			List<MenuSectionEntity> sections= new Select()
			.from(MenuSectionEntity.class)
			.where("menu = ?", menu.getId())
			.execute();
			
			Log.i(tag, "Got the sections> "+sections.size());
			menu.setSections(sections);
			for (MenuSectionEntity mse : sections) {
				List<MenuItemEntity> items=new Select()
				.from(MenuItemEntity.class)
				.where("section = ?", mse.getId())
				.execute();
				mse.setItems(items);
			}
		}
		return menu;
	}
}
