/*
 * Creates, caches and swaps in the app's screens by section number, and keeps up to five browser
 * tabs. The static lookups map a section number to its title, action bar color, banner and web
 * view flags. Each getX method builds or finds its fragment once and caches it, and each showX
 * method passes that fragment to replaceFragment, which places it in R.id.container under a tag.
 * Browser tabs live in the nested BrowserTabsManager, whose slot array and current index
 * getBrowserFragment changes when tabs are opened or closed.
 */
package com.fenribex.view.fragments;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.util.Logger;
import com.mdm.R;

public class FragmentsHelper {
	/**
	 * Caps the tab slots and the range getBrowserFragment accepts for a target index.
	 */
	private static final int TABS_MAXCOUNT = 5;

	private BrowserTabsManager browserTabsManager = new BrowserTabsManager(this);
	
	/**
	 * Each cached screen is filled lazily by its getter, which first asks the fragment manager for
	 * one tagged with its class name, so a fragment the system restored is reused instead of
	 * duplicated.
	 */
	private DirectoryChooserFragment directoryChooserFragment;
	private FavoritesListFragment favoritesListFragment;
	private TorrentsFragment torrentsFragment;
	private TorrentFilesFragment torrentFilesFragment;
	private ActiveDownloadsFragment activeDownloadsFragment;
	private FileListFragment fileListFragment;
	private SettingsFragment settingsFragment;
	private TabsFragment tabsFragment;
	
	
/*
 *  ------- static functions ------------
 */
	
	public static boolean containsWebView(int sectionNumber) {
		// Only section 1, the browser page, hosts a web view.
		switch (sectionNumber) {
		case 1: return true;
		default: return false;
		}
	}

	public static int getActionBarColor(int sectionNumber) {
		switch (sectionNumber) {
		// Unknown sections fall back to the same color as sections 1, 6 and 8.
		case 1: return Color.rgb(63, 81, 181);
		case 2: return Color.rgb(233, 30, 99);
		case 3: return Color.rgb(88,147, 25);
		case 4: return Color.rgb(0, 187, 211);
		case 5: return Color.rgb(3, 169, 243);
		case 6: return Color.rgb(63, 81, 181);
		case 7: return Color.rgb(0, 187, 211);
		case 8: return Color.rgb(63, 81, 181);
		case 9: return Color.rgb(3, 169, 243);
		default: return Color.rgb(63, 81, 181);
		}
	}

	// A negative tabNo selects a mode: -3 closes tab closeTabNo, -1 opens a new tab, any other value reuses the current tab
	private BrowserFragment getBrowserFragment(int tabNo, int closeTabNo, String url, FragmentManager fm) {
		// Example: with tabs 0 to 3 open, closing tab 2 gives newTabNo 1, and opening a new tab
		// gives newTabNo 4, the count of filled slots.
		int newTabNo;
		if (tabNo < 0) {
			if (tabNo == -3) {
				newTabNo = closeTabNo - 1;
			} else if (tabNo == -1) {
				newTabNo = getBrowserTabsCount();
			} else {
				newTabNo = browserTabsManager.currentTabIndex;
			}
		} else {
			newTabNo = tabNo;
		}
		// Closing tab 0 yields -1 here and a sixth new tab yields 5; both fall back to slot 0.
		if ((newTabNo < 0) || (newTabNo >= TABS_MAXCOUNT)) {
			newTabNo = 0; // for example, after deleting tab 0 we do not have currenttabindex...
		}
		// Closing tab 2 of [A,B,C,D,null] clears slot 2, copies D from slot 3 into it and clears
		// the last slot, giving [A,B,D,null,null].
		if (tabNo == -3) {
			BrowserFragment[] tabs = browserTabsManager.tabs;
			tabs[closeTabNo] = null;
			if (closeTabNo < tabs.length - 1) {
				System.arraycopy(tabs, closeTabNo + 1, tabs, closeTabNo, tabs.length - closeTabNo - 1);
				tabs[tabs.length - 1] = null;
			}
			// Each remaining tab is renumbered to its new slot so its stored number matches the
			// array, as D becomes 2 above.
			for (int i=0; i < tabs.length; i++) {
				if (tabs[i] != null) {
					tabs[i].setTabNumber(i);
				}
			}
		}
		// Makes the chosen slot current, so after a close the tab before the closed one, or slot
		// 0, is shown.
		return browserTabsManager.getOrCreateBrowserFragment(newTabNo, url, fm);
	}
	
	public static int getTitleStringId(int sectionNumber) {
		// Sections 8 and 9 reuse the titles of 1 and 5; any other unknown number returns -1.
		int titleId = -1;
		switch (sectionNumber) {
		case 1: titleId = R.string.title_section_start_page; break;
		case 2: titleId = R.string.title_section_favorites_list; break;
		case 3: titleId = R.string.title_section_active_downloads; break;
		case 4: titleId = R.string.title_section_torrents; break;
		case 5: titleId = R.string.title_section_files_list; break;
		case 6: titleId = R.string.title_section_settings; break;
		case 7: titleId = R.string.title_section_torrent_files; break;
		case 8: titleId = R.string.title_section_start_page; break;
		case 9: titleId = R.string.title_section_files_list; break;
		default: titleId = -1; break;
		}
		return titleId;
	}

	public static boolean isBannerEnabled(int sectionNumber) {
		// The banner is off for the browser sections 1 and 8 and for unknown numbers.
		switch (sectionNumber) {
		case 1: return false;
		case 2: return true;
		case 3: return true;
		case 4: return true;
		case 5: return true;
		case 6: return true;
		case 7: return true;
		case 8: return false;
		case 9: return true;
		default: return false;
		}
	}

	private static void replaceFragment(Fragment fragment, FragmentManager fragmentManager) {
		if (fragment == null) {
			Logger.e("mg", "null fragment provided to replaceFragment()");
		} else {
			// BaseFragment subclasses supply their own tag; other fragments, such as
			// SettingsFragment, use their class name, matching the tag the getters search for.
			String tag = fragment instanceof BaseFragment ? ((BaseFragment) fragment).getCustomTag() : fragment.getClass().getName();
			replaceFragment(tag, fragment, fragmentManager);
		}
	}
	
	private static void replaceFragment(String tag, Fragment fragment, FragmentManager fragmentManager) {
		try {
			// Pops the back stack to an entry with this name, keeping that entry, and reports
			// whether one was found.
			boolean poppedSuccessfully = fragmentManager.popBackStackImmediate(tag, 0);
			Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
		   // A new transaction runs only when nothing was popped and no fragment already carries
		   // the tag, so a fragment already in place is not added twice.
		   if (!poppedSuccessfully && existingFragment == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
 	        ft.replace(R.id.container, fragment, tag);
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.commit();
		   }
		} catch (IllegalStateException e) {
			Logger.e("mg", "Cannot replace fragment", e);
			if (fragment.getActivity() != null) {
				new AnalyticsManager(fragment.getActivity()).trackException(e, false);
			}
		} 
	}
	
/*
 *  ------------ non-static functions ------------
 */
	public void addNewTab(FragmentManager fragmentManager) {
		// Mode -1 places the new tab in the slot after the filled ones and makes it current.
		showBrowserFragment(-1, null, fragmentManager);
	}

	public void addToFavorites() {
		BrowserFragment bf = browserTabsManager.getCurrentTab();
		if (bf != null) {
			bf.addToFavorites();
		}
	}

	public boolean canAddNewTab() {
		// Counts filled slots, so a gap left by a closed tab frees room for another.
		return (browserTabsManager.getTabsCount() < TABS_MAXCOUNT);
	}

	public int closeBrowserFragment(int tabNo, FragmentManager fragmentManager) {
		// Returns the number of the tab that became current after the close.
		return getBrowserFragment(-3, tabNo, null, fragmentManager).getTabNumber();
	}

	public ActiveDownloadsFragment getActiveDownloadsFragment(FragmentManager fragmentManager) {
		if (activeDownloadsFragment == null) {
			activeDownloadsFragment = (ActiveDownloadsFragment) fragmentManager.findFragmentByTag(ActiveDownloadsFragment.class.getName());
			if (activeDownloadsFragment == null) {
				activeDownloadsFragment = ActiveDownloadsFragment.newInstance();
			}
		}
		return activeDownloadsFragment;
	}

	public int getBrowserMaxTabsCount() {
		// Reports the highest slot ever used plus one, not the number of open tabs.
		return browserTabsManager.getMaxTabsCount();
	}
	
	public BrowserFragment getBrowserTab(int tabNumber) {
		// Returns null both for an index outside the five slots and for an empty slot.
		if ((tabNumber >= 0) && (tabNumber < browserTabsManager.tabs.length)) {
			return browserTabsManager.tabs[tabNumber];
		} else {
			return null;
		}
	}

	public int getBrowserTabsCount() {
		return browserTabsManager.getTabsCount();
	}

	public BrowserFragment getCurrentBrowserTab() {
		return browserTabsManager.getCurrentTab();
	}

	public DirectoryChooserFragment getDirectoryChooserFragment(FragmentManager fragmentManager) {
		if (directoryChooserFragment == null) {
			directoryChooserFragment = (DirectoryChooserFragment) fragmentManager.findFragmentByTag(DirectoryChooserFragment.class.getName());
			if (directoryChooserFragment == null) {
				directoryChooserFragment = DirectoryChooserFragment.newInstance();
			}
		}
		return directoryChooserFragment;
	}

	public FavoritesListFragment getFavoritesListFragment(FragmentManager fragmentManager) {
		if (favoritesListFragment == null) {
			favoritesListFragment = (FavoritesListFragment) fragmentManager.findFragmentByTag(FavoritesListFragment.class.getName());
			if (favoritesListFragment == null) {
				favoritesListFragment = FavoritesListFragment.newInstance();
			}
		}
		return favoritesListFragment;
	}
	
	public FileListFragment getFileListFragment(FragmentManager fragmentManager) {
		if (fileListFragment == null) {
			fileListFragment = (FileListFragment) fragmentManager.findFragmentByTag(FileListFragment.class.getName());
			if (fileListFragment == null) {
				fileListFragment = FileListFragment.newInstance();
			}
		}
		return fileListFragment;
	}

	/**
	 * Unlike getFileListFragment this neither looks up nor creates, so it returns null until that
	 * getter has run.
	 */
	public FileListFragment getFilesListFragment() {
		return fileListFragment;
	}

	public SettingsFragment getSettingsFragment(FragmentManager fragmentManager) {
		if (settingsFragment == null) {
			settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag(SettingsFragment.class.getName());
			if (settingsFragment == null) {
				settingsFragment = SettingsFragment.newInstance();
			}
		}
		return settingsFragment;
	}
	
	public BaseFragment getTabsFragment(FragmentManager fragmentManager) {
		if (tabsFragment == null) {
			tabsFragment = (TabsFragment) fragmentManager.findFragmentByTag(TabsFragment.class.getName());
			if (tabsFragment == null) {
				// The current tab index is passed on creation and, two lines down, again on every
				// reuse so the tab list always marks the current tab.
				tabsFragment = TabsFragment.newInstance(browserTabsManager.currentTabIndex);
			}
		}
		tabsFragment.setCurrentTabNumber(browserTabsManager.currentTabIndex);
		return tabsFragment;
	}

	public BaseFragment getTorrentFilesFragment (FragmentManager fragmentManager, TorrentDownloadItem torr) {
		if (torrentFilesFragment == null) {
			torrentFilesFragment = (TorrentFilesFragment) fragmentManager.findFragmentByTag(TorrentFilesFragment.class.getName());
			if (torrentFilesFragment == null) {
				torrentFilesFragment = TorrentFilesFragment.newInstance();
			}
		}
		// The cached fragment is pointed at the given torrent on every call, so one instance
		// serves whichever torrent was chosen last.
		torrentFilesFragment.initInstance(torr);
		return torrentFilesFragment;
	}
	
	public TorrentsFragment getTorrentsFragment(FragmentManager fragmentManager) {
		if (torrentsFragment == null) {
			torrentsFragment = (TorrentsFragment) fragmentManager.findFragmentByTag(TorrentsFragment.class.getName());
			if (torrentsFragment == null) {
				torrentsFragment = TorrentsFragment.newInstance();
			}
		}
		return torrentsFragment;
	}

	public Fragment showActiveDownloadsFragment(FragmentManager fragmentManager) {
		Fragment f = getActiveDownloadsFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}

	public BrowserFragment showBrowserFragment(int tabNo, String url, FragmentManager fragmentManager) {
		// -1 for closeTabNo is ignored because it is read only in mode -3.
		BrowserFragment f = getBrowserFragment(tabNo, -1, url, fragmentManager);
		replaceFragment(f.getCustomTag(), f, fragmentManager);
		return f;
	}

	public BrowserFragment showBrowserFragment(String url, FragmentManager fragmentManager) {
		// -2 is neither -1 nor -3, so the url opens in the current tab.
		return showBrowserFragment(-2, url, fragmentManager);
	}

	public Fragment showDirectoryChooserFragment(FragmentManager fragmentManager) {
		DirectoryChooserFragment f = getDirectoryChooserFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}

	public void showDownloadsFragment(FragmentManager fragmentManager, boolean showTorrents) { 
		if (showTorrents) {
			showTorrentsFragment(fragmentManager);
		} else {
			showActiveDownloadsFragment(fragmentManager);
		}
	}
	
	public Fragment showFavoritesListFragment(FragmentManager fragmentManager) {
		Fragment f = getFavoritesListFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}

	public Fragment showFileListFragment(FragmentManager fragmentManager) {
		Fragment f = getFileListFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}
	
	public Fragment showPage(int sectionNumber, FragmentManager fragmentManager) {
		Fragment f = null;
		Logger.i("mg", "showPage(" + sectionNumber + ")");
		// Sections 4 and 7 both show the torrents list; 8 and any unmatched number leave f null,
		// which replaceFragment logs and ignores.
		switch (sectionNumber) {
		case 1: f = getBrowserFragment(-2, -1, null, fragmentManager); break;
		case 2: f = getFavoritesListFragment(fragmentManager);  break;
		case 3: f = getActiveDownloadsFragment(fragmentManager); break;
		case 4: f = getTorrentsFragment(fragmentManager); break;
		case 5: f = getFileListFragment(fragmentManager);  break;
		case 6: f = getSettingsFragment(fragmentManager); break;
		case 7: f = getTorrentsFragment(fragmentManager); break;
		case 9: f = getDirectoryChooserFragment(fragmentManager); break;
		}
		replaceFragment(f, fragmentManager);
		return f;
	}

	public Fragment showSettingsFragment(FragmentManager fragmentManager) {
		Fragment f = getSettingsFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}

	public Fragment showTabsFragment(FragmentManager fragmentManager) {
		BaseFragment f = getTabsFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}

	public Fragment showTorrentFilesFragment(FragmentManager fragmentManager, TorrentDownloadItem torr) {
		BaseFragment f = getTorrentFilesFragment(fragmentManager, torr);
		replaceFragment(f, fragmentManager);
		return f;
	}

	public Fragment showTorrentsFragment(FragmentManager fragmentManager) {
		Fragment f = getTorrentsFragment(fragmentManager);
		replaceFragment(f, fragmentManager);
		return f;
	}
	
	/*
	 * BrowserTabsManager class
	 */
	static class BrowserTabsManager {

		BrowserTabsManager(FragmentsHelper fragmentsHelper) {

		}

		/**
		 * Fixed slots indexed by tab number; empty slots are null and may sit between filled ones.
		 */
		BrowserFragment[] tabs = new BrowserFragment[TABS_MAXCOUNT];
		int currentTabIndex = 0;

		/**
		 * Only ever rises, so closing tabs never lowers getMaxTabsCount.
		 */
		private int maxTabIndex = -1;

		public BrowserFragment getCurrentTab() {
			// Returns null when the current slot is empty, as before any tab is created.
			return tabs[currentTabIndex];
		}

		public int getMaxTabsCount() {
			return maxTabIndex + 1;
		}

		public BrowserFragment getOrCreateBrowserFragment(int tabNo, String url, FragmentManager fm) {
			// An out-of-range index falls back to the current tab rather than failing.
			if ((tabNo < 0) || (tabNo >= tabs.length)) {
				tabNo = currentTabIndex;
			}
			if (tabs[tabNo] == null) {
				// Looks for a tab fragment the system may have restored, tagged with the class
				// name plus the slot index, before making a new one.
				String tag = BrowserFragment.class.getName() + tabNo;
				tabs[tabNo] = (BrowserFragment) fm.findFragmentByTag(tag);
			}
			if (tabs[tabNo] == null) {
				tabs[tabNo] = BrowserFragment.newInstance(tabNo);
			}
			// The url is passed on every call, including null when an existing tab is only being
			// reselected.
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
}
