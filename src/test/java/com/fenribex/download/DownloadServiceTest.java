/*
 * Checks that downloads stored in the database before DownloadService starts are rebuilt when it
 * starts. The tests write records through DbHelper and partial ".part" files into the base
 * downloads dir, start the service with Screens.startService, then look up items in
 * DownloadFacade's arrays by their database ids. An interrupted running download must resume in
 * the foreground from its partial file. Finished downloads must come back unchanged, and a paused
 * one must wait for an explicit resume. The request log of the loopback server shows whether
 * anything was fetched, and from which byte.
 */
package com.fenribex.download;

import static com.fenribex.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.DownloadProgress.DownloadStatus;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.mdm.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Restart: what an earlier process stored is loaded when Android starts DownloadService. */
public class DownloadServiceTest extends DownloadTestSupport {

	@Test
	public void restartResumesAnUnfinishedDownloadInTheForeground() throws Exception {
		// Alerts are switched on so that completion posts the notification checked at the end.
		setAlerts(true);
		byte[] data = TestServer.data(1000000, 7);
		String url = server.serve("/big.iso", data, null, null, 300000);
		String dir = Storage.instance.getBaseDownloadsDirPath();
		// The record is saved with the full size and the final name, so the engine can tell how
		// much is still missing.
		FileDownload stored = DbHelper.getInstance().saveNewFileDownload(url, null, data.length, "big.iso");
		stored.setLocalPath(dir);
		// Marking it running without any worker makes it look like a download cut off when its
		// process ended.
		stored.setRunning();
		// Only the first 400,000 of the 1,000,000 bytes are on disk, so a correct resume asks for
		// "bytes=400000-", which is asserted below.
		Files.write(new File(dir, "big.iso.part").toPath(), Arrays.copyOf(data, 400000));

		final DownloadService service = Screens.startService();
		assertTrue(DownloadService.isRunning());
		// Loaded downloads are registered under their database id, so the stored id finds the
		// rebuilt item.
		final DownloadItem item = (DownloadItem) DownloadFacade.getFilesArray().get(stored.getId());
		// Both conditions are needed: the item may run before the service has posted its
		// foreground notification.
		waitFor("running in the foreground", () -> item.isRunning() && shadowOf(service).getLastForegroundNotification() != null);
		Notification foreground = shadowOf(service).getLastForegroundNotification();
		// The title is formatted with 1, the number of active downloads.
		assertEquals(app.getString(R.string.msg_download_notification_title, 1), title(foreground));

		waitFor("completion", item::isCompleted);
		// The finished file equals the source only if the kept prefix and the ranged tail join
		// with no gap or overlap.
		assertArrayEquals(data, Files.readAllBytes(new File(item.getLocalPath()).toPath()));
		assertTrue(server.requests().contains("GET /big.iso bytes=400000-"));
		// Once its last download ends, the service must leave the foreground.
		waitFor("the foreground left", () -> shadowOf(service).isForegroundStopped());
		// With no screen open, completion is reported as notification id 0 rather than as a toast.
		waitFor("the completion alert", () -> notification(0) != null);
		assertEquals(app.getString(R.string.msg_download_complete_text),
				String.valueOf(notification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void finishedAndPausedDownloadsComeBackAsTheyWereAndThePausedOneResumes() throws Exception {
		String dir = Storage.instance.getBaseDownloadsDirPath();
		byte[] half = TestServer.data(100000, 9);
		// Nothing is ever served at /done.bin, so any attempt to fetch it would show in the
		// request log.
		FileDownload done = DbHelper.getInstance().saveNewFileDownload(server.url("/done.bin"), null, 1000, "done.bin");
		done.setLocalPath(dir + "done.bin");
		done.setBytesDownloaded(1000L);
		done.setCompleted();
		FileDownload paused = DbHelper.getInstance().saveNewFileDownload(server.url("/half.bin"), null, half.length, "half.bin");
		// The paused record keeps the full size of 100,000 bytes, while only 50,000 are written to
		// its ".part" file below.
		paused.setPaused();
		Files.write(new File(dir, "half.bin.part").toPath(), Arrays.copyOf(half, 50000));
		TorrentDownload torrent = DbHelper.getInstance().saveNewTorrentDownload(server.url("/pack.torrent"), 0, "pack.torrent");
		torrent.setCompleted();
		// The loop inserts the files in reverse order: i=0 stores order 1 as "pack/1.bin" and i=1
		// stores order 0 as "pack/0.bin". The later check that "pack/0.bin" comes first proves
		// that loading sorts by order number.
		for (int i = 0; i < 2; i++) {
			TorrentFileDownload f = new TorrentFileDownload();
			f.setTorrentDownloadId(torrent.getId());
			f.setOrderNumber(1 - i);
			f.setFileName("pack/" + (1 - i) + ".bin");
			f.setSize(10L);
			f.setBytesDownloaded(10L);
			DbHelper.getInstance().insertTorrentFile(f);
		}

		DownloadService service = Screens.startService();
		// Nothing is expected to change, so there is no condition to wait for; a fixed pause plus
		// idling gives loading time to finish.
		Thread.sleep(1000);
		Screens.idle(50);
		assertTrue(((DownloadItem) DownloadFacade.getFilesArray().get(done.getId())).isCompleted());
		final DownloadItem pausedItem = (DownloadItem) DownloadFacade.getFilesArray().get(paused.getId());
		assertTrue(pausedItem.isPaused());
		TorrentDownloadItem t = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().get(torrent.getId());
		assertTrue(t.isCompleted());
		assertEquals("pack/0.bin", t.getTorrentFiles()[0].getFileName());
		assertEquals(2, t.getTorrentFiles().length);
		// Index 0 is the completed record and index 1 the paused one, and loading must leave both
		// statuses as they were.
		assertEquals(DownloadStatus.COMPLETED, DbHelper.getInstance().getAllFileDownloads().get(0).getStatus());
		assertEquals(DownloadStatus.PAUSED, DbHelper.getInstance().getAllFileDownloads().get(1).getStatus());
		// Neither the finished nor the paused download may fetch anything at startup.
		assertTrue(server.requests().isEmpty());
		// Nothing is running, so the service never entered the foreground.
		assertNull(shadowOf(service).getLastForegroundNotification());

		// The paused file is served only now, just before the resume.
		server.serve("/half.bin", half);
		DownloadFacade.resume(pausedItem);
		waitFor("the paused one completed", pausedItem::isCompleted);
		assertArrayEquals(half, Files.readAllBytes(new File(pausedItem.getLocalPath()).toPath()));
		// The resume continues at the 50,000 bytes already kept.
		assertTrue(server.requests().contains("GET /half.bin bytes=50000-"));
	}
}
