package com.fenribex.view.fragments;

import android.support.v4.app.FragmentManager;

/*
 * BrowserTabsManager class
 */
class FragmentsHelper$BrowserTabsManager {
	
	FragmentsHelper$BrowserTabsManager(FragmentsHelper fragmentsHelper) {
		
	}
	
	/**
	 * Size must equal TABS_MAXCOUNT.
	 */
	BrowserFragment[] tabs = new BrowserFragment[5];
	int currentTabIndex = 0;
	
	/**
	 * Highest index ever made current; -1 until the first tab is created.
	 */
	private int maxTabIndex = -1;
	
	public BrowserFragment getCurrentTab() {
		return tabs[currentTabIndex];
	}

	public int getMaxTabsCount() {
		return maxTabIndex + 1;
	}

	public BrowserFragment getOrCreateBrowserFragment(int tabNo, String url, FragmentManager fm) {
		// Out-of-range indexes reuse the current tab.
		if ((tabNo < 0) || (tabNo >= tabs.length)) {
			tabNo = currentTabIndex;
		}
		if (tabs[tabNo] == null) {
			// The tag is the class name plus the index, such as ...BrowserFragment2, so a
			// re-created activity finds the tab's old fragment.
			String tag = BrowserFragment.class.getName() + tabNo;
			tabs[tabNo] = (BrowserFragment) fm.findFragmentByTag(tag);
		}
		if (tabs[tabNo] == null) {
			tabs[tabNo] = BrowserFragment.newInstance(tabNo);
		}
		tabs[tabNo].initInstance(url);
		currentTabIndex = tabNo;
		if (this.currentTabIndex > this.maxTabIndex) {
			this.maxTabIndex = this.currentTabIndex;
		}
		
		return tabs[tabNo];
	}

	public int getTabsCount() {
		int count = 0;
		for (BrowserFragment tab : tabs) {
			if (tab != null) {
				count++;
			}
		}
		return count;
	}
};
