package com.pelleza.android.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tenda.android.R;
import com.pelleza.android.utils.SessionStore;

public class TabManager {

	/**
	 * -1 means no tab is selected yet; select() then skips unselecting.
	 */
	private int mCurrentTab = -1;
	/**
	 * Stays -1 until a tab has been left, so goPrevious() before that selects the home tab.
	 */
	private int mPreviousTab = -1;

	private TabListener mTabListener;
	
	// Tabs definition
	private View homeTab;
	private View profileTab;
	private View cartTab;
	private View vcsTab;
	private Context context;

	public TabManager(Context context, View tabBar) {
		this.context = context;
		ViewGroup vTabPanel = (ViewGroup) tabBar;
		
		homeTab = vTabPanel.findViewById(R.id.tab_home);
		profileTab = vTabPanel.findViewById(R.id.tab_profile);
		cartTab = vTabPanel.findViewById(R.id.tab_cart);
		vcsTab = vTabPanel.findViewById(R.id.tabVcs);
		
		// Visibility is read from the preference only once, here; enableVcsTab() changes it later.
		if (SessionStore.getBoolPreferenceValue(context, "vcs_enabled")) {
			vcsTab.setVisibility(View.VISIBLE);
    	} else {
    		vcsTab.setVisibility(View.GONE);
    	}
		
		homeTab.setOnClickListener(mTabClickListener);
		profileTab.setOnClickListener(mTabClickListener);
		cartTab.setOnClickListener(mTabClickListener);
		vcsTab.setOnClickListener(mTabClickListener);

		// Tags follow the positions used by getTab() and the click mapping, and are handed to the
		// listener with each position.
		homeTab.setTag("tag0");
		profileTab.setTag("tag1");
		cartTab.setTag("tag2");
		vcsTab.setTag("tag3");
	}
	
	/**
	 * Any position outside 0..3, including -1, resolves to the home tab.
	 */
	private View getTab(int position) {
		View v;
		switch(position) {
			case 0:
				v = homeTab;
				break;
			case 1:
				v = profileTab;
				break;
			case 2:
				v = cartTab;
				break;
			case 3:
				v = vcsTab;
				break;
			default:
				v = homeTab;
				break;
		}
		return v;
	}

	/**
	 * Get the current selected tab.
	 * 
	 * @return the selected tab position, -1 if not set.
	 */
	public int getSelectedTab() {
		return mCurrentTab;
	}

	/**
	 * Only stores the index; it neither updates the tab views nor notifies the listener.
	 */
	public void setSelectedTab(int mSelected) {
		this.mCurrentTab = mSelected;
	}

	/**
	 * Set the selected tab.
	 * 
	 * @param index
	 *            the tab position
	 */
	public void select(int index) {
		View v = getTab(index);
		// Choosing the current index again leaves every view untouched and only fires the reselect
		// callback.
		if (getSelectedTab() != index) {
			if (getSelectedTab() >= 0) {
				// This must run before setSelectedTab(), because unSelectTab() reads the current
				// index to find the view to clear and to record it as the previous tab.
				unSelectTab();
			}

			setSelectedTab(index);

			//Select the new selected tab
			v.setSelected(true);

			//Call the listener
			if (mTabListener != null) {
				String tag = (String) v.getTag();
				mTabListener.onTabSelected(mCurrentTab, tag);
			}
		} else {
			//Call the listener
			if (mTabListener != null) {
				String tag = (String) v.getTag();
				mTabListener.onTabReselected(mCurrentTab, tag);
			}
		}
	}

	/**
	 * UnSelect the current selected tab.
	 */
	public void unSelectTab() {
		int unselectedIndex = getSelectedTab();
		View unselectedTab = getTab(unselectedIndex);
		unselectedTab.setSelected(false);
		if (mTabListener != null) {
			String tag = (String) unselectedTab.getTag();
			mTabListener.onTabUnSelected(getSelectedTab(), tag);
		}

		mPreviousTab = unselectedIndex;
	}
	
	public void goPrevious() {
		select(mPreviousTab >= 0 ? mPreviousTab : 0);
	}

	/**
	 * Set the TabListener to handle tab selection and un-selection.
	 * 
	 * @param tabListener
	 */
	
	public void setTabListener(TabListener tabListener) {
		mTabListener = tabListener;
	}

	/**
	 * Get the last selected tab position or -1 if not set.
	 * 
	 * @return the last position or -1 if not set.
	 */
	public int getLastSelected() {
		return mPreviousTab;
	}

	/**
	 * A calback for click on some tab.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = 0;
			switch (v.getId()) {
			case R.id.tab_home:
				index = 0;
				break;
			case R.id.tab_profile:
				index = 1;
				break;
			case R.id.tab_cart:
				index = 2;
				break;
			case R.id.tabVcs:
				index = 3;
				break;
			default:
				index = 0;
				break;
			}

			select(index);
		}
	};

	public void enableVcsTab(boolean b) {
		if (b) {
			vcsTab.setVisibility(View.VISIBLE);
		} else {
			vcsTab.setVisibility(View.GONE);
		}
	}
}
