/*
 * Starts the process-wide services once per process, in dependency order: the application context,
 * then logging, then the databases, then storage and web history, then downloads and filters. It
 * also holds static state that other classes read without a reference to the application: the
 * context and whether `MainActivity` is visible.
 */
package com.fenribex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebIconDatabase;

import com.fenribex.db.DbHelper;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.WebHistory;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;
import com.fenribex.util.SupportMethods;
import com.fenribex.web.WebFilter;

import java.util.Date;

public class MainApplication extends Application {
	/**
	 * Written by `MainActivity` in `onResume` and `onPause`.
	 */
	private static boolean activityVisible;
	/**
	 * Set at the very start of `onCreate`; `getContext` returns null before that point.
	 */
	private static Context appContext;

	private void configureLogger() {
		try {
			Logger.configureLog4j();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * `Class.forName` loads and initializes `AsyncTask` on the thread running `onCreate`, and any
	 * `Throwable` is ignored.
	 */
	private void fixCrash() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
	}

	public static Context getContext() {
		return appContext;
	}

	private void initializeDb() {
		// Each database is initialized in its own try block, so a failure in one still lets the
		// other initialize.
		try {
			DbHelper.initialize(this);
		} catch (Exception e) {
			Logger.e("mg", e.getMessage(), e);
		}

		try {
			com.fenribex.mps.db.DbHelper.initialize(this);
		} catch (Exception e) {
			Logger.e("mg", e.getMessage(), e);
		}
	}

	private void initializeDownloads() {
		DownloadFacade.setDownloadNotificationManager(new DownloadNotificationManager(appContext));
		// `startService` returns the started component or null, and that result is logged.
		Logger.i("mg",
				"DownloadService start: "
						+ startService(new Intent(MainApplication.this,
						DownloadService.class)));
	}

	private void initializeStorage() {
		Storage.instance.initialize();
	}

	private void initializeWebHistory() {
		DbHelper dbHelper = DbHelper.getInstance();
		// When fewer than three history entries exist, three predefined entries are saved with
		// added times of 3, 2 and 1 ms after the epoch, which gives them a fixed relative order.
		// This step needs `initializeDb` to have run first.
		if (dbHelper.getAllWebHistory().size() < 3) {
			WebHistory webHistory = new WebHistory();
			webHistory.setPredefined(true);
			webHistory.setUrl("https://www.google.com/");
			webHistory.setThumbWide("thumbnails/search.jpg");
			webHistory.setThumbNarrow("thumbnails/search.jpg");
			webHistory.setAdded(new Date(3));
			dbHelper.saveWebHistory(webHistory);

			webHistory = new WebHistory();
			webHistory.setPredefined(true);
			webHistory.setUrl("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=top+torrents");
			webHistory.setThumbWide("thumbnails/top_torrents.jpg");
			webHistory.setThumbNarrow("thumbnails/top_torrents.jpg");
			webHistory.setAdded(new Date(2));
			dbHelper.saveWebHistory(webHistory);

			webHistory = new WebHistory();
			webHistory.setPredefined(true);
			webHistory.setUrl("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=best+videos");
			webHistory.setThumbWide("thumbnails/best_videos.jpg");
			webHistory.setThumbNarrow("thumbnails/best_videos.jpg");
			webHistory.setAdded(new Date(1));
			dbHelper.saveWebHistory(webHistory);
		}

		WebHistoryManager.INSTANCE.initialize();
	}

	@SuppressWarnings("deprecation")
	private void initializeWebIconsDb() {
		WebIconDatabase.getInstance().open(
				MainApplication.this.getDir("icons", Context.MODE_PRIVATE)
						.getPath());
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void setActivityVisible(boolean activityVisible) {
		MainApplication.activityVisible = activityVisible;
	}

	public static void setContext(Context appContext) {
		MainApplication.appContext = appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setContext(getApplicationContext());

		configureLogger();

		Logger.i("mg", "App is starting");

		initializeWebIconsDb();
		SupportMethods.initCookieSyncManager(appContext);
		initializeDb();
		initializeStorage();
		initializeWebHistory();
		initializeDownloads();
		InstallSources.instance.load(appContext);
		WebFilter.instance.load(appContext);
		RateAppEventListener.instance.start(this);

		fixCrash();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Removes any download listener registered under this class's name, the same keyed removal
		// that `MainActivity` uses.
		DownloadFacade.removeDownloadListener(getClass().getName());
	}
}
