/*
 * End-to-end tests of plain file downloads, queued through DownloadFacade and watched on the
 * downloads list that MainActivity opens for the file downloads action. One test follows a single
 * download through progress, completion, opening and clearing. Another pauses, resumes and cancels
 * rows, then uses both pause-all menu entries and their confirmations. A third checks that
 * unreachable file and torrent URLs end failed. The engine runs on its own threads, so each step
 * polls with waitFor, and rows are found by the item id carried on their buttons.
 */
package com.fenribex.download;

import static com.fenribex.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenribex.TestServer;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.DownloadProgress.DownloadStatus;
import com.fenribex.download.core.FileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.mdm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class FileDownloadTest extends DownloadTestSupport {

	/**
	 * The intent action that makes MainActivity show the file downloads list, as a notification
	 * would.
	 */
	private static final String OPEN_FILE_DOWNLOADS = "fenribex.intent.action.OPEN_FILE_DOWNLOADS";

	@Test
	public void fileDownloadShowsProgressCompletesWithAlertAndIsOpenedAndCleared() throws Exception {
		// Alerts are on, and because the screen is open, completion is expected as a toast while
		// notification 0 stays empty.
		setAlerts(true);
		final byte[] data = TestServer.data(1500000, 1);
		String url = server.serve("/files/movie.mp4", data, "video/mp4", null, 200000);
		startActivity(OPEN_FILE_DOWNLOADS);

		// This is the only queued item, so it is found at index 0 of the files array.
		DownloadFacade.queueFile(url, "video/mp4", data.length, null, null, "movie.mp4");
		final FileDownloadItem item = (FileDownloadItem) item(DownloadFacade.getFilesArray(), 0);
		// The row counts as live only when the pause button is shown, the progress is above zero,
		// the speed differs from the formatted zero speed and it reports one thread.
		waitFor("a running row with progress, speed and threads", () -> {
			View row = row(R.id.active_downloads_list, item);
			return item.isRunning() && row != null && shown(row, R.id.button_dl_pause)
					&& ((ProgressBar) row.findViewById(R.id.adi_progressbar)).getProgress() > 0
					&& !text(row, R.id.adi_speed).equals(Utils.formatSpeed(0)) && text(row, R.id.adi_threads).equals("1");
		});
		View running = row(R.id.active_downloads_list, item);
		// The size text is the bar's percentage plus "% done", so a bar at 37 must read "37%
		// done".
		assertEquals(((ProgressBar) running.findViewById(R.id.adi_progressbar)).getProgress() + "% done",
				text(running, R.id.adi_downloaded_size));
		assertEquals("127.0.0.1", text(running, R.id.adi_description));
		// While running, notification 1 carries the ongoing title for one active download.
		assertEquals(app.getString(R.string.msg_download_notification_title, 1), title(notification(1)));

		waitFor("completion", item::isCompleted);
		File file = new File(item.getLocalPath());
		// The file lands under the base downloads dir with the name passed to queueFile.
		assertEquals(new File(Storage.instance.getBaseDownloadsDir(), "movie.mp4"), file);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertEquals(DownloadStatus.COMPLETED, DbHelper.getInstance().getAllFileDownloads().get(0).getStatus());
		waitFor("the completion alert", () -> app.getString(R.string.msg_download_completed, "movie.mp4")
				.equals(ShadowToast.getTextOfLatestToast()));
		// The toast took the place of the completion notification.
		assertNull(notification(0));
		final View row = row(R.id.active_downloads_list, item);
		// A completed row swaps its download controls for file controls.
		waitFor("open and clear", () -> shown(row, R.id.adi_file_controls) && !shown(row, R.id.adi_download_controls));

		click(row, R.id.button_dl_open);
		// Open starts an ACTION_VIEW for the file's URI.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		// Clear asks for confirmation first, and confirm answers Yes.
		click(row, R.id.button_dl_clear);
		confirm();
		waitFor("the row cleared", () -> ((ListView) activity.findViewById(R.id.active_downloads_list)).getChildCount() == 0);
		assertEquals(0, DownloadFacade.getFilesArray().size());
		assertTrue(DbHelper.getInstance().getAllFileDownloads().isEmpty());
		// Clearing drops the row and the database record but keeps the file on disk.
		assertTrue(file.exists());
	}

	@Test
	public void downloadsArePausedResumedCancelledAndAllPausedFromTheScreen() throws Exception {
		final byte[] a = TestServer.data(1500000, 2);
		String urlA = server.serve("/a.bin", a, null, null, 300000);
		String urlB = server.serve("/b.bin", TestServer.data(1500000, 3), null, null, 300000);
		startActivity(OPEN_FILE_DOWNLOADS);
		DownloadFacade.queueFile(urlA, null, a.length, null, null, "a.bin");
		// Both sources are 1,500,000 bytes, so a.length is also b's size.
		DownloadFacade.queueFile(urlB, null, a.length, null, null, "b.bin");
		// Items are indexed in queue order: A at 0 and B at 1.
		final DownloadItem itemA = item(DownloadFacade.getFilesArray(), 0);
		final DownloadItem itemB = item(DownloadFacade.getFilesArray(), 1);
		waitFor("two running rows", () -> itemA.isRunning() && itemB.isRunning()
				&& row(R.id.active_downloads_list, itemA) != null && row(R.id.active_downloads_list, itemB) != null);

		click(row(R.id.active_downloads_list, itemA), R.id.button_dl_pause);
		// Pausing A drops the active count from 2 to 1.
		waitFor("a paused", () -> DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 1);
		final FileDownloadItem fileA = (FileDownloadItem) itemA;
		// The byte count must not move during the 500 ms after the pause, which shows that no
		// worker still writes for A.
		long paused = fileA.getFileDownload().getBytesDownloaded();
		Thread.sleep(500);
		assertEquals(paused, (long) fileA.getFileDownload().getBytesDownloaded());
		assertTrue(itemA.isPaused() && paused < a.length);
		assertEquals(DownloadStatus.PAUSED, DbHelper.getInstance().getAllFileDownloads().get(0).getStatus());
		View rowA = row(R.id.active_downloads_list, itemA);
		assertTrue(shown(rowA, R.id.button_dl_resume) && !shown(rowA, R.id.button_dl_pause));
		// The paused row reads the percentage, then " - " and the paused text.
		assertTrue(text(rowA, R.id.adi_downloaded_size).endsWith("% done - " + app.getString(R.string.msg_paused)));

		click(row(R.id.active_downloads_list, itemB), R.id.button_dl_cancel);
		// The cancel confirmation names the file, and answering No must leave B running.
		refuse("b.bin");
		assertTrue(itemB.isRunning());
		click(row(R.id.active_downloads_list, itemB), R.id.button_dl_cancel);
		confirm();
		final String dir = Storage.instance.getBaseDownloadsDirPath();
		// Cancelling, unlike pausing, also deletes the ".part" file and removes the row.
		waitFor("b cancelled", () -> DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0
				&& !new File(dir + "b.bin.part").exists() && row(R.id.active_downloads_list, itemB) == null);
		// Only A remains, both in memory and in the database.
		assertEquals(1, DownloadFacade.getFilesArray().size());
		assertEquals(1, DbHelper.getInstance().getAllFileDownloads().size());

		// No leaves them running: Yes then finds one to pause
		int[][] pauseAll = { { R.id.ab_pause_all_downloads_item, R.string.conf_pause_all_downloads, R.string.msg_all_downloads_paused },
				{ R.id.ab_pause_all_file_downloads_item, R.string.conf_pause_all_file_downloads, R.string.msg_all_file_downloads_paused } };
		// Each entry holds a menu item id, its confirmation text and the toast shown after Yes. A
		// is resumed before each round so that the menu has a running download to pause.
		for (int[] menu : pauseAll) {
			click(row(R.id.active_downloads_list, itemA), R.id.button_dl_resume);
			waitFor("a resumed", () -> itemA.isRunning() && DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 1);
			menu(menu[0]);
			refuse(app.getString(menu[1]));
			menu(menu[0]);
			confirm();
			assertEquals(app.getString(menu[2]), ShadowToast.getTextOfLatestToast());
			waitFor("all paused", () -> itemA.isPaused() && DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0);
		}
		// With nothing active, the file pause-all answers with the no-active-downloads toast
		// instead of the paused message.
		menu(R.id.ab_pause_all_file_downloads_item);
		confirm();
		assertEquals(app.getString(R.string.msg_no_active_downloads), ShadowToast.getTextOfLatestToast());
		click(row(R.id.active_downloads_list, itemA), R.id.button_dl_resume);
		waitFor("completion", itemA::isCompleted);
		// After several pause and resume cycles, the content must still match the source byte for
		// byte, and at least one ranged GET for a.bin must appear.
		assertArrayEquals(a, Files.readAllBytes(new File(itemA.getLocalPath()).toPath()));
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /a.bin bytes=")));

		// a RESUME that reaches a processor before its task exists is dropped; it creates one itself
		FileDownload pending = new FileDownload();
		pending.setId(99L);
		// The processor is built around an item whose download has only an id set, bypassing
		// DownloadFacade.
		DownloadProcessor proc = new FileDownloadProcessor(new FileDownloadItem(pending));
		proc.enqueueOp(DownloadProcessor.Operation.RESUME);
		proc.process(Thread.currentThread());
		// Staying PENDING shows that the early RESUME started nothing.
		assertEquals(DownloadProcessor.Status.PENDING, proc.getStatus());
	}

	@Test
	public void downloadsTheEngineCannotFetchEndFailed() throws Exception {
		// Neither path is ever served, and -1 is passed as the size of the file download.
		DownloadFacade.queueFile(server.url("/missing.bin"), null, -1, null, null, "missing.bin");
		DownloadFacade.queueTorrent(server.url("/missing.torrent"), 0, "missing.torrent");
		final DownloadItem file = item(DownloadFacade.getFilesArray(), 0);
		final DownloadItem torrent = item(DownloadFacade.getTorrentsArray(), 0);
		// Both kinds of download must reach FAILED, in memory and in the database.
		waitFor("both failed", () -> file.isFailed() && torrent.isFailed());
		assertEquals(DownloadStatus.FAILED, DbHelper.getInstance().getAllFileDownloads().get(0).getStatus());
		assertEquals(DownloadStatus.FAILED, DbHelper.getInstance().getAllTorrentDownloads().get(0).getStatus());
		// Failed downloads no longer count as active.
		assertEquals(0, DownloadFacade.getDownloadsSnapshot().getActiveDownloads());
		// Nothing is left at the final file name.
		assertFalse(new File(Storage.instance.getBaseDownloadsDir(), "missing.bin").exists());
	}
}
