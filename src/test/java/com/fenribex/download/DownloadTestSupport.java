package com.fenribex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.service.DownloadService;
import com.fenribex.view.dialogs.CustomDialog;
import com.mdm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * What the download tests share: a loopback server, MainActivity and DownloadService started as
 * Android would, waits that keep the main looper running, and a cleanup that leaves the
 * process-wide download manager empty for the next test (the engine and its workers outlive it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DownloadTestSupport {

	final Application app = RuntimeEnvironment.getApplication();
	TestServer server;
	MainActivity activity;
	DownloadService service;
	private ActivityController<MainActivity> activityController;
	private ServiceController<DownloadService> serviceController;

	interface Check {
		boolean ok() throws Exception;
	}

	@Before
	public void startServer() throws Exception {
		clearDownloads();
		server = new TestServer();
	}

	@After
	public void cleanUp() throws Exception {
		if (activityController != null) {
			activityController.pause().stop().destroy();
		}
		clearDownloads();
		if (serviceController != null) {
			serviceController.destroy();
		}
		server.close();
	}

	/** Cancels every download (what another test left too) and waits for the engine to stop them. */
	private static void clearDownloads() throws Exception {
		Screens.finish(null);
		for (int i = 0; i < 2; i++) {
			Thread.sleep(300);
			waitFor("the engine to stop", () -> DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0);
		}
	}

	/** MainActivity started with the given action, as a notification or the launcher would. */
	MainActivity startActivity(String action) throws Exception {
		activityController = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
		activity = activityController.get();
		idle();
		return activity;
	}

	/** The service MainApplication asked for, started as Android would. */
	DownloadService startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		serviceController = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		service = serviceController.get();
		return service;
	}

	void setAlerts(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alerts", on).commit();
	}

	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle();
		}
	}

	static DownloadItem item(LongSparseArray list, int index) {
		return (DownloadItem) list.valueAt(index);
	}

	/** The list row of the item (its buttons carry the item id), or null while not shown. */
	View row(int listId, DownloadItem item) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Long.valueOf(item.getItemId()).equals(row.findViewById(R.id.button_dl_pause).getTag())) {
				return row;
			}
		}
		return null;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean shown(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void click(View row, int id) throws Exception {
		row.findViewById(id).performClick();
		idle();
	}

	void menu(int id) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** Answers Yes in the confirmation dialog on screen. */
	void confirm() throws Exception {
		CustomDialog dialog = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.getButton2().performClick();
		idle();
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
