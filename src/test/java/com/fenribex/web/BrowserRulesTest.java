/*
 * Robolectric tests that pin down the rules the browser relies on: telling addresses from search
 * text, blocking listed hosts, caching basic-auth realms, naming downloads, spotting torrents,
 * ordering the start page and decoding thumbnails. Most tests call static WebUtils helpers or
 * singletons directly. Only the download-name test starts MainActivity and a local TestServer,
 * which it stores in fields so that tearDown can release them. The singletons are shared across
 * tests, so the thumbnail test restores the dimension it changes.
 */
package com.fenribex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.util.Dimension;
import com.fenribex.util.UIUtils;
import com.fenribex.util.WebUtils;
import com.fenribex.view.dialogs.ConfirmDownloadDialog;
import com.mdm.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the browser jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

	private ActivityController<MainActivity> controller;
	private TestServer server;

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			Screens.finish(controller);
		}
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void addressesAreLoadedAndAnythingWithASpaceIsSearched() {
		// A bare host, a host with a path and query, an IP with a port, a host with a scheme and a
		// file URL all count as addresses.
		for (String address : new String[] { "example.com", "example.com/a?b=c", "127.0.0.1:8080", "http://x", "file:///sdcard/a.html" }) {
			assertTrue(address, WebUtils.isPossibleUrl(address));
		}
		for (String words : new String[] { "best videos", "videos", "", " example.com ", "https://ex ample.com" }) {
			assertFalse(words, WebUtils.isPossibleUrl(words));
		}
		assertFalse(WebUtils.isPossibleUrl(null));
		assertTrue(WebUtils.isUrl("https://example.com"));
		assertFalse(WebUtils.isUrl("example.com"));
	}

	@Test
	public void filterBlocksListedHostsAndTheirSubdomainsOnly() {
		// Matching ignores case, port and path and covers subdomains. A host that only ends with
		// the listed name, starts with it, or carries it in the query is not blocked.
		WebFilter filter = WebFilter.instance;
		assertTrue(filter.shouldBlock("http://doubleclick.net"));
		assertTrue(filter.shouldBlock("https://a.b.DoubleClick.NET:443/x.js"));
		assertFalse(filter.shouldBlock("http://notdoubleclick.net/"));
		assertFalse(filter.shouldBlock("http://doubleclick.net.example.com/"));
		assertFalse(filter.shouldBlock("http://example.com/?ref=doubleclick.net"));
		assertFalse(filter.shouldBlock("about:blank"));
		assertFalse(filter.shouldBlock(null));
	}

	@Test
	public void realmCacheIsKeptPerHostAndPort() {
		BasicAuthRealmCache cache = new BasicAuthRealmCache();
		cache.put("files.example.com", "Staff");
		cache.put("127.0.0.1:8080", "Lab");
		assertEquals("files.example.com", cache.getHost("http://files.example.com:80/b"));
		assertEquals("Lab", cache.getRealm("http://127.0.0.1:8080/c"));
		assertNull(cache.getRealm("http://127.0.0.1/c"));
		assertNull(cache.getRealm("http://example.com/"));
		assertNull(cache.getRealm("not a url"));
	}

	@Test
	public void fileNameComesFromContentDisposition() {
		assertEquals("report.pdf", WebUtils.getFileNameFromHeader("attachment; filename=\"report.pdf\"", null));
		// Quotes are removed and any path before the last slash or backslash is dropped, so
		// C:\dir/a b.txt gives a b.txt; an unquoted value ends at the semicolon.
		assertEquals("a b.txt", WebUtils.getFileNameFromHeader("attachment; filename=\"C:\\dir/a b.txt\"", null));
		assertEquals("plain.bin", WebUtils.getFileNameFromHeader("attachment; filename=plain.bin; size=3", null));
		assertEquals("na\u00efve.txt", WebUtils.getFileNameFromHeader("attachment; filename=\"x.txt\"; filename*=UTF-8''na%C3%AFve.txt", null));
		// With a charset given, characters that stand for single bytes are decoded again. U+00C3
		// U+00AF are the bytes C3 AF, which UTF-8 reads as U+00EF.
		assertEquals("na\u00efve.txt", WebUtils.getFileNameFromHeader("attachment; filename=\"na\u00c3\u00afve.txt\"", "UTF-8"));
		assertNull(WebUtils.getFileNameFromHeader("inline", null));
		assertNull(WebUtils.getFileNameFromHeader(null, null));
	}

	@Test
	public void processorNamesTheLinkFromTheServerOrItsUrl() throws Exception {
		server = new TestServer();
		controller = Screens.start();
		// The served content type declares UTF-8 and the header carries the name in that byte
		// form, so the dialog shows the decoded name.
		String utf8 = server.serve("/get", new byte[10], "text/plain; charset=UTF-8", "attachment; filename=\"na\u00c3\u00afve.txt\"", 0);
		assertEquals("na\u00efve.txt", confirm(utf8));
		String plain = server.serve("/files/movie.mp4", new byte[10]);
		assertEquals("movie.mp4", confirm(plain));
		assertEquals("song.mp3", confirm("http://127.0.0.1:1/files/song.mp3"));
	}

	/** Processes the link and returns the name its confirmation shows, closing it. */
	private String confirm(String url) throws Exception {
		MainActivity a = controller.get();
		new DownloadLinkProcessor(url, null, null, 0).processLink(a);
		ConfirmDownloadDialog dialog = Screens.confirmation(a);
		String name = Screens.text(dialog, R.id.dialog_message);
		dialog.dismiss();
		Screens.dialog(a);
		return name;
	}

	@Test
	public void magnetAndTorrentLinksAreTorrents() {
		assertTrue(WebUtils.isMagnetLink("MAGNET:?xt=urn:btih:abc"));
		assertFalse(WebUtils.isMagnetLink("http://example.com/magnet:"));
		// The .torrent extension is matched without regard to case, after the query and fragment
		// are dropped. The BitTorrent content type makes any URL a torrent.
		assertTrue(WebUtils.isTorrent("http://h/a.TORRENT?x=1#y", null));
		assertTrue(WebUtils.isTorrent("http://h/get", "application/x-bittorrent"));
		assertFalse(WebUtils.isTorrent("http://h/a.torrent.zip", null));
		assertFalse(WebUtils.isTorrent("http://h/get?f=a.torrent", "application/zip"));
		// The dn value is URL-decoded, with + becoming a space and %2E a dot.
		assertEquals("My File.iso", WebUtils.getDisplayNameFromMagnetLink("magnet:?xt=urn:btih:abc&dn=My+File%2Eiso&tr=x"));
		assertNull(WebUtils.getDisplayNameFromMagnetLink("magnet:?xt=urn:btih:abc"));
	}

	@Test
	public void startPageShowsMostVisitedThenNewestAndVisitsCountOnTheRequestedUrl() {
		WebHistoryManager history = WebHistoryManager.INSTANCE;
		// If each visit counts on the second argument when one is given, b.com/ ends with two
		// visits and a.com/ with one, which gives the order below.
		history.updateHistoryVisitCounter("http://a.com/", null);
		history.updateHistoryVisitCounter("http://b.com/", null);
		history.updateHistoryVisitCounter("http://b.com/home", "http://b.com/");
		List<?> last = history.getLastHistory();
		assertEquals(3, last.size());
		assertEquals("http://b.com/", ((WebHistory) last.get(0)).getUrl());
		assertEquals("http://a.com/", ((WebHistory) last.get(1)).getUrl());
		assertEquals("https://www.google.com/", ((WebHistory) last.get(2)).getUrl());
		assertEquals(5, history.getAllHistory().size());
	}

	@Test
	public void seededThumbnailsDecodeFromTheirAssetsSampledToTheRequestedSize() {
		Bitmap full = UIUtils.getBitmapFromAsset(RuntimeEnvironment.getApplication(), "thumbnails/search.jpg", 480, 360);
		Bitmap half = UIUtils.getBitmapFromAsset(RuntimeEnvironment.getApplication(), "thumbnails/search.jpg", 200, 150);
		assertEquals(480, full.getWidth());
		// Asking for 200×150 gives 240×180, half the full width: the image is sampled down by a
		// whole factor without going below the request.
		assertEquals(240, half.getWidth());
		assertEquals(180, half.getHeight());

		// a square tile keeps the whole picture as its background, which stays drawable
		WebHistory seeded = new WebHistory();
		seeded.setPredefined(true);
		seeded.setUrl("https://www.google.com/");
		seeded.setThumbWide("thumbnails/search.jpg");
		seeded.setThumbNarrow("thumbnails/search.jpg");
		// The singleton's narrow size is saved here and restored after the call, so later tests
		// see the original.
		Dimension narrow = WebViewScreenShotMaker.instance.narrowDimension;
		WebViewScreenShotMaker.instance.setDimensionNarrow(200, 200);
		ImageView tile = new ImageView(RuntimeEnvironment.getApplication());
		UIUtils.setThumbnailImage(RuntimeEnvironment.getApplication(), tile, seeded, false);
		WebViewScreenShotMaker.instance.narrowDimension = narrow;
		assertFalse(((BitmapDrawable) tile.getBackground()).getBitmap().isRecycled());
	}
}
