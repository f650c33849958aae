package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.view.dialogs.CancelDownloadDialog;
import com.fenribex.view.dialogs.CustomDialog;
import com.fenribex.view.dialogs.PauseAllDownloadsDialog;
import com.fenribex.view.dialogs.PauseDownloadsDialog;
import com.mdm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11, the screen's part the engine tests leave: a running row animates its "N% done", and the
 * cancel and pause-all dialogs say what they ask and act on Yes only.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRowsTest {

	private TestServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		server.close();
	}

	@Test
	public void runningRowShowsItsPercentAndTheDialogsActOnYesOnly() throws Exception {
		server = new TestServer();
		controller = Screens.start();
		a = controller.get();
		a.getFragmentsHelper().showActiveDownloadsFragment(a.getSupportFragmentManager());
		Screens.idle(100);
		final ListView list = (ListView) a.findViewById(R.id.active_downloads_list);
		DownloadFacade.queueFile(server.serve("/slow.bin", TestServer.data(1 << 20, 2), null, null, 40000), null, 0, null, null, null);
		final FileDownloadItem item = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(0);
		Screens.waitFor("a running row at some percent", () -> {
			Screens.idle(600);
			return item.isRunning() && list.getChildCount() > 0 && bar(list.getChildAt(0)).getProgress() > 0;
		});
		View row = list.getChildAt(0);
		assertEquals(bar(row).getProgress() + "% done", text(row, R.id.adi_downloaded_size));
		assertEquals("127.0.0.1", text(row, R.id.adi_description));

		row.findViewById(R.id.button_dl_cancel).performClick();
		CustomDialog ask = (CancelDownloadDialog) Screens.dialog(a);
		assertEquals("slow.bin", text(ask.getView(), R.id.dialog_message));
		ask.getButton1().performClick();
		Screens.idle(100);
		assertNull(Screens.dialog(a));
		assertTrue(item.isRunning());

		menu(R.id.ab_pause_all_file_downloads_item);
		ask = (PauseDownloadsDialog) Screens.dialog(a);
		assertEquals(a.getString(R.string.conf_pause_all_file_downloads), text(ask.getView(), R.id.dialog_message));
		ask.getButton1().performClick();
		Screens.idle(100);
		assertTrue(item.isRunning());

		menu(R.id.ab_pause_all_downloads_item);
		ask = (PauseAllDownloadsDialog) Screens.dialog(a);
		assertEquals(a.getString(R.string.conf_pause_all_downloads), text(ask.getView(), R.id.dialog_message));
		ask.getButton2().performClick();
		assertTrue(item.isPaused());
		assertEquals(a.getString(R.string.msg_all_downloads_paused), ShadowToast.getTextOfLatestToast());
		Screens.idle(100);
		menu(R.id.ab_pause_all_file_downloads_item);
		((CustomDialog) Screens.dialog(a)).getButton2().performClick();
		assertEquals(a.getString(R.string.msg_no_active_downloads), ShadowToast.getTextOfLatestToast());
	}

	/** Picks the item from the screen's own menu (the toolbar's), as a tap would. */
	private void menu(int id) {
		Menu menu = ((Toolbar) a.findViewById(R.id.main_toolbar)).getMenu();
		assertNotNull(menu.findItem(id));
		menu.performIdentifierAction(id, 0);
	}

	private static ProgressBar bar(View row) {
		return (ProgressBar) row.findViewById(R.id.adi_progressbar);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
