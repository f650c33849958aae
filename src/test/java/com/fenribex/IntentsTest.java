/*
 * Starts MainActivity with an ACTION_VIEW intent, or sends new intents to a running one, and
 * checks which section is shown and what confirmation, if any, appears. A new TestServer is made
 * before each test and closed after it. view and send are the two ways in: the first waits for a
 * confirmation, and the second returns the section once the screens have settled. Viewed links,
 * local torrent files and install links with a Base64 JSON payload each get their own test, and
 * the last test covers the screen actions and referred links.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.webkit.WebView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.view.dialogs.ConfirmDownloadDialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.TorrentsFragment;
import com.mdm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 14: the intents MainActivity is started or called again with. */
@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

	private TestServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		server.close();
	}

	/** Starts the screen with a VIEW of uri and waits for the confirmation it asks. */
	private ConfirmDownloadDialog view(Uri uri, Class<?> screen) throws Exception {
		controller = Screens.start(new Intent(Intent.ACTION_VIEW, uri));
		a = controller.get();
		// When the assertion fails, its message names the section that is shown.
		assertTrue(String.valueOf(Screens.section(a)), screen.isInstance(Screens.section(a)));
		return Screens.confirmation(a);
	}

	@Test
	public void aViewedLinkOpensTheDownloadsWithItsConfirmation() throws Exception {
		// The served path has no file name, so "song.mp3" comes from the header.
		String url = server.serve("/get", TestServer.data(100, 1), null, "attachment; filename=\"song.mp3\"", 0);
		assertEquals("song.mp3", Screens.text(view(Uri.parse(url), ActiveDownloadsFragment.class), R.id.dialog_message));
	}

	@Test
	public void aLocalTorrentOpensTheTorrentsWithItsConfirmation() throws Exception {
		File torrent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.torrent");
		try (OutputStream out = new FileOutputStream(torrent)) {
			out.write(TestServer.torrent("movie.bin", server.url("/movie.bin"), TestServer.data(100, 2)));
		}
		// The confirmation names the torrent file itself, "movie.torrent", not the "movie.bin" it
		// describes.
		assertEquals("movie.torrent", Screens.text(view(Uri.fromFile(torrent), TorrentsFragment.class), R.id.dialog_message));
	}

	@Test
	public void anInstallLinkDownloadsItsUrlUnderItsName() throws Exception {
		String url = server.serve("/setup", TestServer.data(1000, 3), null, null, 100); // still running when checked
		// The JSON keys url and product_file_Name carry the download's address and its shown name.
		String json = new JSONObject().put("url", url).put("product_file_Name", "Setup 1.0.bin").toString();
		// NO_WRAP keeps the Base64 text on one line, and Uri.encode then escapes its "+", "/" and
		// "=" so the query value survives parsing.
		String data = Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
		ConfirmDownloadDialog confirm = view(Uri.parse("http://install-link.example/fdm?data=" + Uri.encode(data)),
				ActiveDownloadsFragment.class);
		assertEquals("Setup 1.0.bin", Screens.text(confirm, R.id.dialog_message));
		int queued = DownloadFacade.getFilesArray().size();
		confirm.getButton2().performClick();
		Screens.idle(100);
		// The confirmed download is expected right after those queued before, at index queued.
		FileDownloadItem item = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(queued);
		assertEquals(url, item.getFileUrl());
	}

	/** Calls the running screen again with intent, as a notification or another app would. */
	private Fragment send(Intent intent) {
		controller.newIntent(intent);
		Screens.idle(500); // the screens fade
		return Screens.section(a);
	}

	@Test
	public void screenActionsOpenTheirScreensOnceAndReferredLinksOfKnownSourcesTheBrowser() throws Exception {
		controller = Screens.start();
		a = controller.get();
		Intent files = new Intent("fenribex.intent.action.OPEN_FILE_LIST");
		assertTrue(send(files) instanceof FileListFragment);
		assertTrue(send(new Intent("fenribex.intent.action.OPEN_TORRENT_DOWNLOADS")) instanceof TorrentsFragment);
		// The same Intent object is sent a second time, and the section does not change.
		assertTrue(send(files) instanceof TorrentsFragment); // used already
		assertTrue(send(new Intent("fenribex.intent.action.OPEN_FILE_DOWNLOADS")) instanceof ActiveDownloadsFragment);

		Uri elsewhere = Uri.parse("http://elsewhere.example/app");
		// A referred link to a host outside install-link.example leaves the downloads screen
		// showing. So does viewing a torrent file that does not exist, and neither opens a dialog.
		assertTrue(send(new Intent(Intent.ACTION_VIEW, elsewhere).putExtra("mdm_referrer", true)) instanceof ActiveDownloadsFragment);
		assertTrue(send(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/nowhere/lost.torrent")))) instanceof ActiveDownloadsFragment);
		assertNull(Screens.dialog(a));
		Uri known = Uri.parse("http://www.install-link.example/app");
		// A referred link whose host is a subdomain of install-link.example opens the browser, and
		// its web view is asked to load that exact URL.
		assertTrue(send(new Intent(Intent.ACTION_VIEW, known).putExtra("mdm_referrer", true)) instanceof BrowserFragment);
		assertEquals(known.toString(), shadowOf((WebView) a.findViewById(R.id.webPage)).getLastLoadedUrl());
		assertNull(Screens.dialog(a));
	}
}
