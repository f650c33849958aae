/*
 * Hosts the main screen: a toolbar, a navigation drawer listing sections with download counters,
 * and a fragment container whose contents `FragmentsHelper` swaps in response to drawer clicks,
 * menu items and incoming intents. `onCreate` builds the drawer, restores or defaults the section
 * state, creates the helpers and then routes the launching intent. `onResume` and `onPause` form a
 * pair: binding to the download service, the download listener, cookie sync, web views and ads are
 * started in one and stopped in the other. Fragments report the visible section through
 * `onSectionAttached`, and that section drives the action bar title, its color and the options
 * menu.
 */
package com.fenribex;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.fenribex.ads.AdsManager;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadType;
import com.fenribex.gtm.GtmManager;
import com.fenribex.misc.InstallParamDecoder;
import com.fenribex.service.DownloadService;
import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.SupportMethods;
import com.fenribex.util.UIUtils;
import com.fenribex.util.WebUtils;
import com.fenribex.view.ActionBarMenuManager;
import com.fenribex.view.fragments.BaseFragment;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.DirectoryChooserFragment;
import com.fenribex.view.fragments.FragmentsHelper;
import com.fenribex.view.fragments.TorrentFilesFragment;
import com.fenribex.web.DownloadLinkProcessor;
import com.fenribex.web.WebViewGlobalHandler;
import com.mdm.R;

import java.io.File;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
	/**
	 * One-based section number: drawer position p opens section p + 1, and a fresh start uses
	 * section 1; it survives recreation through the "currentSection" key.
	 */
	private int currentSection;
	private CharSequence title;
	private int actionBarColor;
	/**
	 * Set when the task leaves the foreground through `moveToBackground` or `onUserLeaveHint`, and
	 * consumed in `onPause` to arm the restart interstitial.
	 */
	private boolean movedToBackground;
	private ActionBarMenuManager actionBarMenuManager;
	FragmentsHelper fragmentsHelper;
	WebViewGlobalHandler webViewGlobalHandler;
	private ActionBarDrawerToggle drawerToggle;
	DrawerLayout drawerLayout;
	ListView navigationMenuList;
	private NavigationView navigationView;
	/**
	 * Created once per activity so that `bindService` and `unbindService` receive the same
	 * connection object.
	 */
	private ServiceConnection serviceConnection = new DownloadServiceConnection(this);
	/**
	 * True between a `bindService` call and the matching unbind, so unbinding is only attempted
	 * after a bind.
	 */
	private boolean isServiceBound;
	private AdsManager adsManager;
	private AnalyticsManager analyticsManager;

	/**
	 * The listener is keyed by the class name, the same key `removeListeners` uses, so every
	 * `onResume` registration is dropped by the next `onPause`.
	 */
	private void addListeners() {
		DownloadFacade
				.addDownloadListener(new DownloadFacade.DownloadListenerImpl(getClass().getName()) {
					@Override
					public void onListChanged(final DownloadType downloadType) {
						// Items are matched by icon resource rather than by position: the
						// downloads item mirrors the file list size and the torrents item mirrors
						// the torrent list size.
						final NavigationMenuListAdapter adapter = (NavigationMenuListAdapter) navigationMenuList
								.getAdapter();
						boolean hasChanges = false;
						for (int index = 0; index < adapter.getCount(); index++) {
							NavigationMenuListAdapter.Item item = adapter.getItem(index);
							if (item.iconResId == R.drawable.ic_nav_downloads) {
								if (item.counter != DownloadFacade.getFilesArray().size()) {
									item.counter = DownloadFacade.getFilesArray().size();
									hasChanges = true;
								}
							}

							if (item.iconResId == R.drawable.ic_nav_torrents) {
								if (item.counter != DownloadFacade.getTorrentsArray().size()) {
									item.counter = DownloadFacade.getTorrentsArray().size();
									hasChanges = true;
								}
							}

							// Setting the same adapter again and invalidating the drawer forces
							// the changed counters to redraw; posting to the main looper keeps the
							// view work on the UI thread, whatever thread delivers
							// `onListChanged`.
							if (hasChanges) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										navigationMenuList.setAdapter(adapter);
										drawerLayout.invalidate();
									}
								});
							}
						}
					}
				});
	}

	/**
	 * Binds only when the service reports it is running, so the activity itself never creates the
	 * service through `BIND_AUTO_CREATE`.
	 */
	private void bindToDownloadService() {
		if (DownloadService.isRunning()) {
			doBindService();
		}
	}

	/**
	 * The options menu is invalidated even when the container holds a non-`BaseFragment`, so the
	 * edit and accept items always refresh.
	 */
	private void changeCurrentFragmentMode(boolean editMode) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (currentFragment instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) currentFragment;
			if (editMode) {
				baseFragment.setEditMode();
			} else {
				baseFragment.setNormalMode();
			}
			baseFragment.redrawRootView();
		}
		invalidateOptionsMenu();
	}

	private void checkIntentAction(Intent intent) {
		Logger.i("mg", "Intent: " + intent);

		// The "used" extra is written into the Intent object itself, so a later check of that same
		// object returns early instead of routing it twice.
		if (intent.getExtras() != null
				&& intent.getExtras().getBoolean("used", false)) {
			Logger.i("mg", "Intent already used");
			return;
		} else {
			intent.putExtra("used", true);
		}

		if ("fenribex.intent.action.OPEN_FILE_LIST".equals(intent.getAction())) {
			fragmentsHelper.showFileListFragment(getSupportFragmentManager());
		} else if ("fenribex.intent.action.OPEN_FILE_DOWNLOADS".equals(intent
				.getAction())) {
			fragmentsHelper.showActiveDownloadsFragment(getSupportFragmentManager());
		} else if ("fenribex.intent.action.OPEN_TORRENT_DOWNLOADS"
				.equals(intent.getAction())) {
			fragmentsHelper.showTorrentsFragment(getSupportFragmentManager());
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			processIntentViewAction(intent);
		} else {
			// Any other action, including a plain launcher start, reopens the current section.
			fragmentsHelper.showPage(currentSection, getSupportFragmentManager());
		}
	}

	private void doBindService() {
		bindService(new Intent(MainActivity.this, DownloadService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		// Recorded so that `doUnbindService`, which runs from both `onPause` and `onDestroy`,
		// unbinds only once.
		isServiceBound = true;
	}

	private void doUnbindService() {
		if (isServiceBound) {
			unbindService(serviceConnection);
			isServiceBound = false;
		}
	}

	/**
	 * On Lollipop and later the header is drawn beneath the status bar, so it grows by that
	 * height: a 160px header with a 24px status bar gets 24px of top padding and a height of
	 * 184px, which keeps 160px of content visible.
	 */
	private void fixNavigationMenuHeaderPaddingAndHeight(View navigationViewHeader) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int heightStatusBar = UIUtils.getStatusBarHeight(this);
			navigationViewHeader.setPadding(0, heightStatusBar, 0, 0);

			ViewGroup.LayoutParams layoutParams = navigationViewHeader.getLayoutParams();
			layoutParams.height += heightStatusBar;
		}
	}

	private void moveToBackground() {
		// Passing true moves the whole task back without finishing the activity, so the same
		// instance resumes later.
		moveTaskToBack(true);
		movedToBackground = true;
	}

	/**
	 * Only file, http and https URIs are handled; any other scheme returns without action. A local
	 * torrent file must exist before anything is queued.
	 */
	private void processIntentViewAction(Intent intent) {
		if (intent.getData() == null) {
			Logger.i("mg", "Intent provides no data");
		} else {
			Uri uri = intent.getData();
			Bundle b = intent.getExtras();

			String uriType = intent.getType();
			String uriScheme = uri.getScheme();
			String uriString = uri.toString();

			String url = null;
			String fileName = null;
			boolean isTorrent = false;

			if ("file".equals(uriScheme)) {
				if (WebUtils.isTorrent(uriString, uriType)) {
					File torrentFile = new File(uri.getPath());
					if (!torrentFile.exists()) {
						Logger.i("mg", "Cannot queue torrent, file does not exist: " + torrentFile.getAbsolutePath());
						return;
					}
				}
				url = uriString;
			} else if ("http".equals(uriScheme) || "https".equals(uriScheme)) {
				url = uriString;
			} else {
				return;
			}

			// When the "mdm_referrer" extra is set, the URI is only opened in the browser, and
			// only if `InstallSources` accepts it; nothing is downloaded on this path.
			if (b != null && b.getBoolean("mdm_referrer")) {
				if (InstallSources.instance.shouldAccept(uriString)) {
					fragmentsHelper.showBrowserFragment(uriString, getSupportFragmentManager());
				}
			} else {
				// For this host only the "/fdm" path is accepted, and the download URL and file
				// name come from the decoded "data" query parameter rather than from the URI. If
				// decoding fails, `url` stays null and nothing is queued. If "url" is present but
				// "product_file_Name" is missing, `getString` throws after `url` is set, so the
				// download still proceeds with a null file name.
				if ("install-link.example".equals(uri.getHost())) {
					if (!"/fdm".equals(uri.getPath())) {
						return;
					}

					url = null;
					try {
						String data = uri.getQueryParameter("data");
						JSONObject json;
						if (data != null
								&& (json = InstallParamDecoder.parse(data)) != null
								&& json.has("url")) {
							url = json.getString("url");
							fileName = json.getString("product_file_Name");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// For other URIs the file name comes from the optional "fileName" extra, and
					// the torrent flag is derived from the URL and MIME type.
					if (b != null) {
						fileName = b.getString("fileName");
					}
					isTorrent = WebUtils.isTorrent(uriString, uriType);
				}

				if (url != null) {
					// `isTorrent` decides which downloads list is shown before the link is handed
					// to `DownloadLinkProcessor`.
					fragmentsHelper.showDownloadsFragment(getSupportFragmentManager(), isTorrent);
					new DownloadLinkProcessor(url, fileName, uriType, -1L).processLink(this);
				}
			}
		}
	}

	private void removeListeners() {
		DownloadFacade.removeDownloadListener(getClass().getName());
	}

	private void setActionBarBackgroundColor() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
			// On Ice Cream Sandwich and later the icon is replaced with a transparent color so
			// that only the title shows.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				actionBar.setIcon(android.R.color.transparent);
			}
		}
	}

	private void setUpActionBar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void trackFirstLaunch(Intent intent) {
		// The "firstRun" flag is cleared before tracking, so this block runs once per preferences
		// store. Launches marked "fromReferrer" only record that flag; every other first launch
		// sends an organic install event with the version code, or 0 if package info is
		// unavailable.
		if (PreferencesUtils.getBoolean(this, "firstRun", true)) {
			PreferencesUtils.putBoolean(this, "firstRun", false);

			Bundle b = (intent == null ? null : intent.getExtras());
			if (b != null && b.getBoolean("fromReferrer")) {
				PreferencesUtils.putBoolean(this, "fromReferrer", true);
			} else {
				PackageInfo pInfo;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					pInfo = null;
				}
				int versionCode = (pInfo == null ? 0 : pInfo.versionCode);

				analyticsManager.track("Organic Install Event", "First launch", String.valueOf(versionCode));
			}
		}
	}

	private void trackOnStopEvents() {
		// Uses the maximum tab count that `FragmentsHelper` reports, not the current count: 0 or
		// less gives "No tabs session", 2 gives "2 tab(s) session", and 5 gives "4 and more tabs
		// session".
		int tabsCount = getBrowserMaxTabsCount();

		String label;
		if (tabsCount <= 0) {
			label = "No tabs session";
		} else if (tabsCount <= 3) {
			label = tabsCount + " tab(s) session";
		} else {
			label = "4 and more tabs session";
		}

		analyticsManager.track("Session", label, String.valueOf(tabsCount));
	}

	private void unbindFromDownloadService() {
		// Any `Throwable` is caught and logged so that `onPause` and `onDestroy` finish even if
		// unbinding fails.
		try {
			doUnbindService();
		} catch (Throwable t) {
			Logger.e("mg", "Failed to unbind from the download service", t);
		}
	}

	public void addNewBrowserTab() {
		fragmentsHelper.addNewTab(getSupportFragmentManager());
	}

	public int closeBrowserTab(int tabIndex) {
		return fragmentsHelper.closeBrowserFragment(tabIndex, getSupportFragmentManager());
	}

	public int getBrowserMaxTabsCount() {
		return fragmentsHelper.getBrowserMaxTabsCount();
	}

	public BrowserFragment getBrowserTab(int tabIndex) {
		return fragmentsHelper.getBrowserTab(tabIndex);
	}

	public int getBrowserTabsCount() {
		return fragmentsHelper.getBrowserTabsCount();
	}

	public FragmentsHelper getFragmentsHelper() {
		return fragmentsHelper;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		// The current `BaseFragment` first gets the chance to consume the press. Otherwise torrent
		// files return to the torrent list and the directory chooser returns to settings. Any
		// other fragment sends the task to the background instead of finishing, and only an empty
		// container falls through to the default behaviour.
		if (!(f instanceof BaseFragment && ((BaseFragment) f).back())) {
			if (f instanceof TorrentFilesFragment) {
				fragmentsHelper.showTorrentsFragment(getSupportFragmentManager());
			} else if (f instanceof DirectoryChooserFragment) {
				fragmentsHelper.showSettingsFragment(getSupportFragmentManager());
			} else {
				if (f != null) {
					moveToBackground();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentManager fm = getSupportFragmentManager();

		Toolbar toolbar = findViewById(R.id.main_toolbar);
		setUpActionBar(toolbar);

		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.navigation_view);
		// Invalidating the menu on each open and close makes `onCreateOptionsMenu` run again, so
		// it can choose between section items and the default menu.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				supportInvalidateOptionsMenu();
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);

		// Aligns the toolbar toggle icon with the drawer's current open or closed state.
		drawerToggle.syncState();

		navigationMenuList = findViewById(R.id.navigation_view_menu);
		navigationMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				navigationMenuList.setItemChecked(position, true);
				drawerLayout.closeDrawers();
				fragmentsHelper.showPage(position + 1,
						getSupportFragmentManager());
			}

		});

		navigationMenuList.setAdapter(new NavigationMenuListAdapter(this));

		fixNavigationMenuHeaderPaddingAndHeight(findViewById(R.id.navigation_view_header));

		// Recreation restores the section state from the bundle, while a fresh start uses section
		// 1, the activity title and section 1's color.
		if (savedInstanceState != null) {
			currentSection = savedInstanceState.getInt("currentSection");
			title = savedInstanceState.getString("mTitle");
			actionBarColor = savedInstanceState.getInt("mActionBarColor");
		} else {
			currentSection = 1;
			title = getTitle();
			actionBarColor = FragmentsHelper
					.getActionBarColor(1);
		}
		actionBarMenuManager = new ActionBarMenuManager();

		// Must exist before `checkIntentAction` below, which routes every intent through it.
		fragmentsHelper = new FragmentsHelper();

		webViewGlobalHandler = new WebViewGlobalHandler(this);

		// The interstitial open and close callbacks are passed on to the shared web view handler.
		adsManager = new AdsManager(this) {
			@Override
			protected void onInterstitialAdClosed() {
				webViewGlobalHandler.pause();
			}

			@Override
			protected void onInterstitialAdOpened() {
				webViewGlobalHandler.resume();
			}
		};
		analyticsManager = new AnalyticsManager(this);
		// Once the Tag Manager container becomes available, its values are loaded into `Config`.
		new GtmManager(this, new ContainerHolder.ContainerAvailableListener() {
			@Override
			public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
				Config.readConfig(containerHolder.getContainer());
			}
		});

		Intent intent = getIntent();
		// Without an intent, the current section is shown directly.
		if (intent == null) {
			fragmentsHelper.showPage(currentSection, fm);
		} else {
			checkIntentAction(intent);
		}

		adsManager.setBannerView((AdView) findViewById(R.id.adView));
		adsManager.showInterstitialOnStart();
		analyticsManager.track();
		// Runs after `analyticsManager` is created because the organic install event depends on
		// it.
		trackFirstLaunch(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		// Section items are inflated only while `navigationView.isShown()` is false; the drawer
		// callbacks in `onCreate` re-trigger this check on every open and close.
		if (!navigationView.isShown()) {
			getMenuInflater().inflate(R.menu.main, menu);

			actionBarMenuManager.initializeActionBarMenu(currentSection, menu,
					fragmentsHelper, getSupportFragmentManager());

			restoreActionBar();
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding here is a no-op when `onPause` has already cleared `isServiceBound`.
		unbindFromDownloadService();
		adsManager.destroy();
		webViewGlobalHandler.destroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// `checkIntentAction` marks this intent as used, so delivering it again has no effect.
		checkIntentAction(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.ab_add_new_tab:
			case R.id.ab_add_new_tab2:
				fragmentsHelper.addNewTab(getSupportFragmentManager());
				break;
			case R.id.ab_add_to_favorites:
				fragmentsHelper.addToFavorites();
				break;
			case R.id.ab_home:
				fragmentsHelper.showBrowserFragment(
						BrowserFragment.START_PAGE, getSupportFragmentManager());
				break;
			case R.id.ab_edit_item:
				changeCurrentFragmentMode(true);
				break;
			case R.id.ab_accept_item:
				changeCurrentFragmentMode(false);
				break;
			case R.id.ab_pause_all_file_downloads_item:
				DownloadFacade.pauseAll(this, DownloadType.FILE);
				break;
			case R.id.ab_pause_all_torrent_downloads_item:
				DownloadFacade.pauseAll(this, DownloadType.TORRENT);
				break;
			case R.id.ab_pause_all_downloads_item:
				DownloadFacade.pauseAll(this);
				break;
		}

		// The superclass result is returned even after one of the cases above has handled the
		// item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MainApplication.setActivityVisible(false);

		unbindFromDownloadService();
		removeListeners();

		SupportMethods.stopSyncCookies();

		// The restart interstitial is reset on every pause and re-armed only when the task was
		// sent to the background and the activity is not finishing. The flag is cleared here, so
		// one trip to the background arms at most one interstitial.
		adsManager.resetInterstitialOnRestart();

		if (movedToBackground) {
			movedToBackground = false;
			if (!isFinishing()) {
				adsManager.initializeInterstitialOnRestart();
			}
		}

		adsManager.pause();
		webViewGlobalHandler.pause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		analyticsManager.track("UI Event", "Activity RESTARTED", "");

		// Shows the interstitial that `onPause` armed, if there is one.
		adsManager.showInterstitialOnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Published statically so other components can check whether this screen is in the
		// foreground.
		MainApplication.setActivityVisible(true);

		bindToDownloadService();
		addListeners();

		SupportMethods.startSyncCookies();

		webViewGlobalHandler.resume();

		adsManager.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSection", currentSection);
		// The title is stored as a String under "mTitle" and read back in `onCreate`.
		outState.putString("mTitle", title.toString());
		outState.putInt("mActionBarColor", actionBarColor);
	}

	public void onSectionAttached(int number) {
		currentSection = number;
		int titleStringId = FragmentsHelper.getTitleStringId(number);
		// A negative string id keeps the previous title, but the color and menu still switch to
		// the new section.
		if (titleStringId >= 0) {
			title = getString(titleStringId);
		}
		actionBarColor = FragmentsHelper.getActionBarColor(number);

		invalidateOptionsMenu();
		restoreActionBar();
	}

	public void onSectionAttachedAfterActivityCreated(int number) {
		adsManager.setBannerVisibility(FragmentsHelper.isBannerEnabled(number));

		// Web views keep running when the section contains one or shows a banner, and are paused
		// otherwise.
		boolean enable = FragmentsHelper.containsWebView(number) || FragmentsHelper.isBannerEnabled(number);
		webViewGlobalHandler.pauseOrResume(enable);
	}

	@Override
	protected void onStop() {
		super.onStop();

		trackOnStopEvents();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Leaving through Home or a similar user action counts the same as `moveToBackground` for
		// the restart interstitial.
		movedToBackground = true;
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			setActionBarBackgroundColor();
		}
	}

	public void showBrowserTab(int browserTabIndex) {
		fragmentsHelper.showBrowserFragment(browserTabIndex, null,
				getSupportFragmentManager());
	}

	/**
	 * Refreshes the menu items from the current browser tab and from whether another tab may be
	 * added.
	 */
	public void updateOptionsMenu() {
		actionBarMenuManager.updateActionBarMenuItems(
				fragmentsHelper.getCurrentBrowserTab(),
				fragmentsHelper.canAddNewTab());
	}
}
