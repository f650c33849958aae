/*
 * Tests analytics by what reaches storage or the wire. Google Analytics hits are read back from
 * its local SQLite store. CustomTracker posts go through the JVM's HTTP proxy setting to a
 * loopback TestServer. Each test clears AnalyticsManager's tracker map first so rate limits start
 * fresh, and tearDown finishes the screen, closes any server and puts the proxy port back. Since
 * the store keeps hits from earlier tests in the same JVM, tests count matching hits before an
 * action or match a random label.
 */
package com.fenribex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.util.PreferencesUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 19: hits in Google Analytics' local store; CustomTracker's posts and their failure count. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private TestServer server;
	/** The surefire run sends HTTP off this machine to a closed loopback port (see the pom). */
	private static final String PROXY_PORT = System.getProperty("http.proxyPort");

	/**
	 * A tracker takes 60 hits in a burst, then one per 2 s: the whole suite's screens spend that,
	 * so each test starts with a new tracker, as a new process would.
	 */
	@Before
	public void newTracker() throws Exception {
		// get(null) reads the static map; clearing it makes the next use build a new tracker.
		Field trackers = AnalyticsManager.class.getDeclaredField("trackers");
		trackers.setAccessible(true);
		((Map<?, ?>) trackers.get(null)).clear();
	}

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		// Only the proxy test creates a server and changes http.proxyPort, so only then is the
		// port restored for the following tests.
		if (server != null) {
			server.close();
			System.setProperty("http.proxyPort", PROXY_PORT);
		}
	}

	/**
	 * The stored hits matching a LIKE pattern. Google Analytics keeps the context of the first
	 * application of the JVM (a singleton), so its store is found through that context.
	 */
	private List<String> hits(String like) {
		File db = com.google.android.gms.analytics.internal.zzf.zzaa(app).getContext().getDatabasePath("google_analytics_v4.db");
		List<String> hits = new ArrayList<String>();
		// Before the first hit is stored the file may not exist, and the result is then empty.
		if (db.exists()) {
			try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
					Cursor c = d.rawQuery("SELECT hit_string FROM hits2 WHERE hit_string LIKE ? ORDER BY hit_id", new String[] { like })) {
				while (c.moveToNext()) {
					hits.add(c.getString(0));
				}
			} catch (SQLiteException e) {
				// Any other SQLite error fails the test with its message.
				assertTrue(e.getMessage(), e.getMessage().contains("no such table")); // not made yet
			}
		}
		return hits;
	}

	/**
	 * Returns the URL-decoded value of the first name=value pair, or null if absent; for example
	 * "t=screenview&cd=MainActivity" with "cd" gives "MainActivity". Matching name plus "=" keeps
	 * "ec" from matching a pair named "ecx".
	 */
	private static String param(String hit, String name) throws Exception {
		for (String p : hit.split("&")) {
			if (p.startsWith(name + "=")) {
				return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	@Test
	public void theMainScreenSendsItsScreenViewAndFirstLaunch() throws Exception {
		// Counted before the start because earlier tests may have stored such hits; the wait then
		// expects exactly one more of each.
		int screens = hits("%t=screenview%").size();
		int launches = hits("%ea=First%20launch%").size();
		controller = Screens.start();
		Screens.waitFor("the hits", () -> hits("%t=screenview%").size() == screens + 1
				&& hits("%ea=First%20launch%").size() == launches + 1);
		List<String> views = hits("%t=screenview%");
		// The newest hit of each kind is the one this start sent.
		assertEquals("MainActivity", param(views.get(views.size() - 1), "cd"));
		List<String> firsts = hits("%ea=First%20launch%");
		assertEquals("Organic Install Event", param(firsts.get(firsts.size() - 1), "ec"));
	}

	@Test
	public void eventsCarryTheirFieldsAndExceptionsACappedDescription() throws Exception {
		// A random label lets the LIKE pattern match only this test's three hits.
		String label = UUID.randomUUID().toString();
		AnalyticsManager analytics = new AnalyticsManager(app);
		analytics.track("UI Event", "Clicked", label);
		StringBuilder message = new StringBuilder(label);
		// Pads the message to 200 characters so the description must be cut to its first 150
		// characters of "exception:first stack frame".
		while (message.length() < 200) {
			message.append('x');
		}
		IllegalStateException e = new IllegalStateException(message.toString());
		analytics.trackException(e, true);
		// With an empty stack trace the expected description ends in a bare colon.
		IllegalArgumentException bare = new IllegalArgumentException(label);
		bare.setStackTrace(new StackTraceElement[0]);
		analytics.trackException(bare, false);
		// hits orders by hit_id, so the list is the event, then the fatal exception, then the
		// non-fatal one.
		Screens.waitFor("the hits", () -> hits("%" + label + "%").size() == 3);
		List<String> hits = hits("%" + label + "%");
		assertEquals("event", param(hits.get(0), "t"));
		assertEquals("UI Event", param(hits.get(0), "ec"));
		assertEquals("Clicked", param(hits.get(0), "ea"));
		assertEquals(label, param(hits.get(0), "el"));
		assertEquals("exception", param(hits.get(1), "t"));
		assertEquals((e + ":" + e.getStackTrace()[0]).substring(0, 150), param(hits.get(1), "exd"));
		assertEquals("1", param(hits.get(1), "exf"));
		assertEquals("java.lang.IllegalArgumentException: " + label + ":", param(hits.get(2), "exd"));
		assertEquals("0", param(hits.get(2), "exf"));
	}

	/**
	 * CustomTracker's address is fixed (http://tracker.example/...): the JVM's HTTP proxy sends
	 * its posts to the loopback server, which answers 200 for the host statistics only.
	 */
	@Test
	public void customTrackerPostsUntilSixFailuresInARow() throws Exception {
		server = new TestServer();
		server.serve("/stats/Statistics.jsp", new byte[0]);
		// url("") ends in ":port", and the greedy pattern strips everything up to the last colon.
		String port = server.url("").replaceAll(".*:", "");
		System.setProperty("http.proxyPort", port);
		// Only /stats/Statistics.jsp is served, so each extension post gets 404 and the stored
		// error count climbs from 1 to 5.
		for (int failures = 1; failures <= 5; failures++) {
			post(() -> CustomTracker.trackDownloadExt(app, "PDF"), failures);
		}
		// The host post gets 200 and the count drops back to 0.
		post(() -> CustomTracker.trackDownloadHost(app, "files.example.org"), 0);
		// Six more failures take the count to 6; the 12 requests are 5 failures, 1 success and 6
		// failures.
		for (int failures = 1; failures <= 6; failures++) {
			post(() -> CustomTracker.trackDownloadExt(app, "PDF"), failures);
		}
		List<String> sent = server.requests();
		assertEquals(12, sent.size());
		assertEquals("POST /stats/StatisticsExtentions.jsp ext=pdf", sent.get(0));
		assertEquals("POST /stats/Statistics.jsp h=files.example.org", sent.get(5));
		// At six failures neither kind posts any more, not even the host one that would succeed;
		// after a second there is still no thirteenth request.
		CustomTracker.trackDownloadHost(app, "files.example.org");
		CustomTracker.trackDownloadExt(app, "PDF");
		Thread.sleep(1000);
		assertEquals(12, server.requests().size());
	}

	/**
	 * Runs one track call, then waits until exactly one more request has reached the server and
	 * the stored failure count equals count; -1 stands for an unset preference.
	 */
	private void post(Runnable track, int count) throws Exception {
		int sent = server.requests().size();
		track.run();
		Screens.waitFor("the post", () -> server.requests().size() == sent + 1
				&& PreferencesUtils.getInt(app, "custom.tracker.errors.count", -1) == count);
	}
}
