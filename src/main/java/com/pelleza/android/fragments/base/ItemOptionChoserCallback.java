/*
 * Reports the choices currently selected for a menu option whenever that selection changes.
 */
package com.pelleza.android.fragments.base;

import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.OptionChoices;

import java.util.ArrayList;

public interface ItemOptionChoserCallback {
	public void onItemOptionSelectionChanged(MenuOption option, ArrayList<OptionChoices> chosen);
}
