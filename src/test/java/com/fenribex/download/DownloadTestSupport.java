package com.fenribex.download;

import static com.fenribex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.view.dialogs.CustomDialog;
import com.mdm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the download tests share: a loopback server, the screens' start (Screens), row and
 * dialog helpers, and a cleanup that waits until the process-wide engine has stopped what was
 * cancelled (its workers outlive a test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DownloadTestSupport {

	final Application app = RuntimeEnvironment.getApplication();
	TestServer server;
	MainActivity activity;
	ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		finish(null);
		server = new TestServer();
	}

	@After
	public void cleanUp() throws Exception {
		finish(controller);
		server.close();
	}

	/** Cancels every download (what another test left too) and waits for the engine to stop them. */
	private static void finish(ActivityController<MainActivity> c) throws Exception {
		Screens.finish(c);
		for (int i = 0; i < 2; i++) {
			Thread.sleep(300);
			waitFor("the engine to stop", () -> DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0);
		}
	}

	/** The service, then MainActivity started with the given action, as a notification would. */
	MainActivity startActivity(String action) throws Exception {
		controller = Screens.start(new Intent(action));
		activity = controller.get();
		return activity;
	}

	void setAlerts(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("alerts", on).commit();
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
		Screens.idle(50);
	}

	void menu(int id) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		Screens.idle(50);
	}

	/** Answers Yes in the confirmation dialog on screen. */
	void confirm() throws Exception {
		((CustomDialog) Screens.dialog(activity)).getButton2().performClick();
		Screens.idle(50);
	}

	/** Answers No to the confirmation on screen, which asks message; it closes. */
	void refuse(String message) throws Exception {
		CustomDialog dialog = (CustomDialog) Screens.dialog(activity);
		assertEquals(message, text(dialog.getView(), R.id.dialog_message));
		dialog.getButton1().performClick();
		Screens.idle(100);
		assertNull(Screens.dialog(activity));
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
