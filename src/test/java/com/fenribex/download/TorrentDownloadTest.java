package com.fenribex.download;

import static com.fenribex.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.mdm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TorrentDownloadTest extends DownloadTestSupport {

	/**
	 * The intent action that makes MainActivity show the torrent downloads list.
	 */
	private static final String OPEN_TORRENT_DOWNLOADS = "fenribex.intent.action.OPEN_TORRENT_DOWNLOADS";

	@Test
	public void torrentFromUrlShowsItsFilesWithProgressIsPausedResumedCompletedAndCleared() throws Exception {
		// LinkedHashMap keeps insertion order, which matches the row order asserted in the files
		// list, "pack/one.bin" first.
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		// issue 15: a file over 1 MB
		files.put("one.bin", TestServer.data(1200000, 4));
		files.put("sub/two.bin", TestServer.data(200000, 5));
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			// Each file is served at the seed URL followed by the torrent name and its path, for
			// example "/seed/pack/sub/two.bin".
			server.serve("/seed/pack/" + f.getKey(), f.getValue(), null, null, 200000);
		}
		byte[] torrent = TestServer.torrent("pack", server.url("/seed/"), files);
		String url = server.serve("/get/pack.torrent", torrent, "application/x-bittorrent", null, 0);
		startActivity(OPEN_TORRENT_DOWNLOADS);

		DownloadFacade.queueTorrent(url, torrent.length, "pack.torrent");
		final TorrentDownloadItem item = (TorrentDownloadItem) item(DownloadFacade.getTorrentsArray(), 0);
		waitFor("a running row with progress and its 2 files", () -> {
			View row = row(R.id.torrents_list, item);
			// The show-files button must carry the count 2, one for each file in the torrent.
			return item.isRunning() && row != null && shown(row, R.id.button_show_files)
					&& ((ProgressBar) row.findViewById(R.id.ti_progressbar)).getProgress() > 0
					&& text(row, R.id.button_show_files).equals(app.getString(R.string.btn_torrent_show_files, 2));
		});
		menu(R.id.ab_pause_all_torrent_downloads_item);
		confirm();
		assertEquals(app.getString(R.string.msg_all_torrent_downloads_paused), ShadowToast.getTextOfLatestToast());
		// Pause-all for torrents must leave this torrent paused and nothing active.
		waitFor("paused", () -> item.isPaused() && DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0);
		// The paused row gets the same "% done - paused" suffix as a file row.
		waitFor("the paused row", () -> text(row(R.id.torrents_list, item), R.id.ti_downloaded_size)
				.endsWith("% done - " + app.getString(R.string.msg_paused)));
		click(row(R.id.torrents_list, item), R.id.button_dl_resume);
		waitFor("resumed", () -> item.isRunning() && DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 1);

		click(row(R.id.torrents_list, item), R.id.button_show_files);
		final ListView list = (ListView) activity.findViewById(R.id.torrent_files_list);
		// The regex accepts 1 to 99 percent only, so "45% done" counts while "0% done" and "100%
		// done" do not. The torrent must also not have completed yet, so this sees progress while
		// running.
		waitFor("per-file progress while running", () -> {
			boolean progress = false;
			for (int i = 0; i < list.getChildCount(); i++) {
				progress |= text(list.getChildAt(i), R.id.ti_downloaded_size).matches("[1-9][0-9]?% done");
			}
			return progress && list.getChildCount() == 2 && !item.isCompleted();
		});
		// File names are shown under the torrent name, "pack/".
		assertEquals("pack/one.bin", text(list.getChildAt(0), R.id.ti_file_name));
		assertEquals("pack/sub/two.bin", text(list.getChildAt(1), R.id.ti_file_name));

		waitFor("completion", item::isCompleted);
		// the engine has written a file over 1 MB and left the JVM's crash signals alone: a null
		// dereference in compiled code, which HotSpot catches as a crash signal, is still a
		// NullPointerException, not the end of the process
		for (int i = 0; i < 100000; i++) {
			// Enough calls for the JIT to compile length before the null call below.
			length("compiled");
		}
		assertThrows(NullPointerException.class, () -> length(null));
		// The torrent's local path is its folder, base downloads dir plus "pack".
		File dir = new File(item.getLocalPath());
		assertEquals(new File(Storage.instance.getBaseDownloadsDir(), "pack"), dir);
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			assertArrayEquals(f.getValue(), Files.readAllBytes(new File(dir, f.getKey()).toPath()));
		}
		List<TorrentFileDownload> stored = DbHelper.getInstance().getAllTorrentFiles(item.getItemId());
		assertEquals(2, stored.size());
		// The second stored file is two.bin, and its record reaches its full 200,000 bytes.
		assertEquals(Long.valueOf(200000), stored.get(1).getBytesDownloaded());
		assertEquals(100, item.getTorrentFiles()[0].getProgress());

		// recreated (as on rotation) while its torrent is not listed, the files screen saves its
		// state again
		DownloadFacade.getTorrentsArray().remove(item.getItemId());
		controller.recreate();
		controller.recreate();
		// The item is put back before going back to the torrents list, so that its row can appear.
		DownloadFacade.getTorrentsArray().put(item.getItemId(), item);
		activity = controller.get();
		activity.onBackPressed();
		Screens.idle(50);
		waitFor("open and clear", () -> row(R.id.torrents_list, item) != null
				&& shown(row(R.id.torrents_list, item), R.id.ti_file_controls));
		click(row(R.id.torrents_list, item), R.id.button_dl_clear);
		confirm();
		// Clearing removes the torrent and its file records, but the downloaded files stay on
		// disk.
		assertEquals(0, DownloadFacade.getTorrentsArray().size());
		assertTrue(DbHelper.getInstance().getAllTorrentDownloads().isEmpty());
		assertTrue(DbHelper.getInstance().getAllTorrentFiles(item.getItemId()).isEmpty());
		assertTrue(new File(dir, "one.bin").exists());
	}

	/** Compiled once called often. */
	private static int length(String text) {
		return text.length();
	}

	@Test
	public void localTorrentCancelledFromItsRowLosesItsData() throws Exception {
		// A single 400,000-byte file, served at /seed/clip.bin.
		byte[] content = TestServer.data(400000, 6);
		String seed = server.serve("/seed/clip.bin", content, null, null, 50000);
		File torrent = new File(app.getCacheDir(), "clip.torrent");
		Files.write(torrent.toPath(), TestServer.torrent("clip.bin", seed, content));
		startActivity(OPEN_TORRENT_DOWNLOADS);

		DownloadFacade.queueTorrent("file://" + torrent.getAbsolutePath(), torrent.length(), "clip.torrent");
		final TorrentDownloadItem item = (TorrentDownloadItem) item(DownloadFacade.getTorrentsArray(), 0);
		final File data = new File(Storage.instance.getBaseDownloadsDir(), "clip.bin");
		// The wait lasts until some bytes are recorded, so the cancel hits a download that is
		// really under way.
		waitFor("a running row", () -> item.isRunning() && Utils.nullTo0(item.getTorrentDownload().getBytesDownloaded()) > 0
				&& row(R.id.torrents_list, item) != null);
		click(row(R.id.torrents_list, item), R.id.button_dl_cancel);
		confirm();
		// Cancelling deletes the partial data file, and the test waits until no download is
		// active.
		waitFor("the data gone", () -> DownloadFacade.getDownloadsSnapshot().getActiveDownloads() == 0 && !data.exists());
		assertEquals(0, DownloadFacade.getTorrentsArray().size());
		assertTrue(DbHelper.getInstance().getAllTorrentDownloads().isEmpty());
		// The torrent stops unfinished.
		assertFalse(item.isCompleted());
	}
}
