package com.pelleza.android.navigation;

/**
 * Interface definition for a callback to be invoked when a tab is selected or
 * unselected.
 */
public interface TabListener {
	
	/**
	 * Called with the newly selected tab's position and its view tag.
	 */
	void onTabSelected(int index, String tag);

	/**
	 * Called when the tab that is already selected is chosen again; no unselect callback comes
	 * first.
	 */
	void onTabReselected(int index, String tag);

	void onTabUnSelected(int index, String tag);

	int getSelectedTab();
}
