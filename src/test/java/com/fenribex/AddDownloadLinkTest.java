/*
 * Drives the real MainActivity under Robolectric. The downloads screen's button opens
 * AddDownloadLinkDialog, an empty Add is refused, a padded link to a local TestServer reaches a
 * confirmation named by the server, and Yes appends one file download. The Screens helpers start,
 * wait on and read the activity, and tearDown finishes the activity and then closes the server.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.view.dialogs.AddDownloadLinkDialog;
import com.fenribex.view.dialogs.ConfirmDownloadDialog;
import com.mdm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the downloads screen's button asks a link, the server names it, Yes queues it. */
@RunWith(RobolectricTestRunner.class)
public class AddDownloadLinkTest {

	private TestServer server;
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		server.close();
	}

	@Test
	public void theButtonsLinkIsNamedByTheServerConfirmedAndQueued() throws Exception {
		server = new TestServer();
		// The path "/get" holds no file name, so "report.pdf" in the confirmation can only come
		// from the Content-Disposition header.
		String url = server.serve("/get", TestServer.data(1000, 1), null, "attachment; filename=\"report.pdf\"", 0);
		controller = Screens.start();
		MainActivity a = controller.get();
		a.getFragmentsHelper().showActiveDownloadsFragment(a.getSupportFragmentManager());
		Screens.idle(100);

		a.findViewById(R.id.fab).performClick();
		AddDownloadLinkDialog add = (AddDownloadLinkDialog) Screens.dialog(a);
		add.getButton2().performClick();
		assertEquals(a.getString(R.string.msg_enter_download_link), ShadowToast.getTextOfLatestToast());
		assertSame(add, Screens.dialog(a));

		((EditText) add.getDialog().findViewById(R.id.download_link)).setText(" " + url + " ");
		// The link was typed with spaces on both sides, yet the queued item's URL must equal url,
		// so the dialog has to trim it.
		add.getButton2().performClick();
		assertFalse(add.isAdded());
		ConfirmDownloadDialog confirm = Screens.confirmation(a);
		assertEquals("report.pdf", Screens.text(confirm, R.id.dialog_message));

		// The new download is expected at index queued, right after those already in the list.
		int queued = DownloadFacade.getFilesArray().size();
		confirm.getButton2().performClick();
		Screens.idle(100);
		assertFalse(confirm.isAdded());
		assertEquals(queued + 1, DownloadFacade.getFilesArray().size());
		FileDownloadItem item = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(queued);
		assertEquals(url, item.getFileUrl());
		assertEquals("report.pdf", item.getFileName());
	}
}
