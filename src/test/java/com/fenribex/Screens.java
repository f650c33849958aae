package com.fenribex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.widget.TextView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadManager;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.ratings.RateThisAppDialog;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.ConfirmDownloadDialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.mdm.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the screen tests share. The download lists, their listeners and the rate prompt's counts
 * are singletons that outlive a test (one sandbox for all), so a test starts the screen as a fresh
 * process would find them, and leaves the lists empty.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * The download service MainApplication asked for, started and bindable as Android would have
	 * it, then MainActivity from the launcher.
	 */
	public static ActivityController<MainActivity> start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The same with the intent Android would start it with (a link to view, a notification's). */
	public static ActivityController<MainActivity> start(Intent intent) throws Exception {
		finish(null);
		DownloadFacade.removeDownloadListener(MainActivity.class.getName());
		DownloadFacade.removeDownloadListener(ActiveDownloadsFragment.class.getName());
		startService();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle(100);
		return c;
	}

	/** The download service MainApplication asked for, started as the launcher does. */
	public static DownloadService startService() throws Exception {
		return (DownloadService) Launcher.startRequestedServices().get();
	}

	/** Runs the main looper's clock on by ms (rows animate for 500 ms). */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits up to 20 s for the engine's threads, running the main looper and its clock meanwhile. */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle(50);
			Thread.sleep(50);
		}
	}

	/** The launcher's mounted primary storage, found again by Storage. */
	public static File mountStorage() throws Exception {
		File root = Launcher.mountStorage();
		Storage.instance.initialize();
		return root;
	}

	/** The section on screen. */
	public static Fragment section(MainActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The dialog CustomDialog.showDialog shows (tag "dialog"). */
	public static Fragment dialog(MainActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Waits for the confirmation a link's processing shows. */
	public static ConfirmDownloadDialog confirmation(MainActivity a) throws Exception {
		waitFor("the confirmation", () -> dialog(a) instanceof ConfirmDownloadDialog);
		return (ConfirmDownloadDialog) dialog(a);
	}

	/** The text a dialog shows in the view id. */
	public static String text(DialogFragment d, int id) {
		return ((TextView) d.getDialog().findViewById(id)).getText().toString();
	}

	/**
	 * Cancels and removes every download, destroys the screen and the service, forgets the rate
	 * prompt's counts.
	 */
	public static void finish(ActivityController<MainActivity> c) throws Exception {
		idle(100); // a dialog's answer closes it 10 ms later
		for (LongSparseArray list : new LongSparseArray[] { DownloadFacade.getFilesArray(), DownloadFacade.getTorrentsArray() }) {
			while (list.size() > 0) {
				DownloadManager.instance.stop((DownloadItem) list.valueAt(0), true);
			}
		}
		if (c != null) {
			c.pause().stop().destroy();
		}
		Launcher.stopServices();
		for (String count : new String[] { "fileCompletedCount", "fileOpenedCount", "torrentCompletedCount", "torrentOpenedCount" }) {
			Field f = RateAppEventListener.class.getDeclaredField(count);
			f.setAccessible(true);
			f.setInt(RateAppEventListener.instance, 0);
		}
		RateThisAppDialog.dialogShown = false;
	}
}
