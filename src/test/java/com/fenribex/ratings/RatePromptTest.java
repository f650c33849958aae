/*
 * Drives the rate-app prompt through RateAppEventListener.instance and MainActivity: a completed
 * and then opened download leads the next resume to show a SoftRTADialog, and its answers start a
 * store or mail intent. Offer state lives in default SharedPreferences under
 * "rta_number_of_offers", "rta_last_offer_time" and "rta_no_offer_anymore", and the listener's
 * counters can be set directly so a test skips real downloads. The offer helper writes that state
 * and calls start and then checkAndShow, in that order, to play a later process start.
 */
package com.fenribex.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadType;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.view.dialogs.SoftRTADialog;
import com.mdm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Job 17: the rate prompt after a completed and an opened download, and its offer rules. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

	/**
	 * A long, so hoursSinceTheLast * HOUR in offer is computed in long arithmetic; 25 hours is
	 * 90,000,000 ms.
	 */
	private static final long HOUR = 3600 * 1000L;

	private TestServer server;
	/**
	 * The activity is started afresh for each test in setUp and finished in tearDown.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity a;
	private SharedPreferences prefs;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		controller = Screens.start();
		a = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(a);
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void shownAfterACompletedAndOpenedDownloadYesOpensTheStoreAndItIsNotOfferedAgain() throws Exception {
		// Only this test serves a file, which is why tearDown closes the server only when it is
		// set.
		server = new TestServer();
		// The active-downloads list must be on screen so that its first row, with its open button,
		// exists once the download is done.
		a.getFragmentsHelper().showActiveDownloadsFragment(a.getSupportFragmentManager());
		Screens.idle(100);
		DownloadFacade.queueFile(server.serve("/song.mp3", "la".getBytes()), null, 0, null, null, null);
		// valueAt(0) relies on this being the only queued file.
		final FileDownloadItem item = (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(0);
		Screens.waitFor("the download", item::isCompleted);
		// Resuming after completion alone shows no prompt; the file must also be opened.
		controller.pause().resume();
		assertNull(Screens.dialog(a));
		Screens.idle(600);
		((ListView) a.findViewById(R.id.active_downloads_list)).getChildAt(0).findViewById(R.id.button_dl_open).performClick();
		// Taking the open intent off the started-activity queue here lets the later
		// getNextStartedActivity return the store intent.
		assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());

		controller.pause().resume();
		SoftRTADialog prompt = (SoftRTADialog) Screens.dialog(a);
		// Showing the prompt counts an offer and stamps its time, which must fall within the last
		// hour.
		assertEquals(1, prefs.getInt("rta_number_of_offers", 0));
		assertTrue(System.currentTimeMillis() - prefs.getLong("rta_last_offer_time", 0) < HOUR);
		prompt.getDialog().onBackPressed();
		Screens.idle(100);
		// Back does not dismiss the prompt; the same dialog is still showing.
		assertSame(prompt, Screens.dialog(a));

		prompt.getButton2().performClick();
		Screens.idle(100);
		Intent store = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
		// Yes also sets the never-again flag, so the resume below shows nothing.
		assertTrue(prefs.getBoolean("rta_no_offer_anymore", false));
		controller.pause().resume();
		assertNull(Screens.dialog(a));
	}

	@Test
	public void aSecondOfferWaitsADayNoWritesAFeedbackMailAndThereIsNoThird() throws Exception {
		// The listener is a shared singleton; setting its counters stands in for a completed and
		// opened file.
		RateAppEventListener rate = RateAppEventListener.instance;
		rate.fileCompletedCount = 1;
		rate.notifyFileOpened();

		// One earlier offer 23 hours ago is too recent; at 25 hours the second offer appears and
		// the count goes to 2.
		offer(1, 23);
		assertNull(Screens.dialog(a));
		offer(1, 25);
		SoftRTADialog prompt = (SoftRTADialog) Screens.dialog(a);
		assertEquals(2, prefs.getInt("rta_number_of_offers", 0));
		// No opens a mail to the feedback address and also sets the never-again flag.
		prompt.getButton1().performClick();
		Screens.idle(100);
		Intent mail = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
		assertTrue(prefs.getBoolean("rta_no_offer_anymore", false));

		// Clearing the flag leaves the offer count as the only bar, and two earlier offers give no
		// third.
		prefs.edit().putBoolean("rta_no_offer_anymore", false).commit();
		offer(2, 25);
		assertNull(Screens.dialog(a));
	}

	@Test
	public void theTorrentsScreenAsksForTorrentsOnly() throws Exception {
		RateAppEventListener.instance.torrentCompletedCount = 1;
		RateAppEventListener.instance.notifyTorrentOpened();
		a.getFragmentsHelper().showActiveDownloadsFragment(a.getSupportFragmentManager());
		Screens.idle(100);
		// The downloads screen asks only about files, so a torrent alone brings no prompt there.
		assertNull(Screens.dialog(a));
		a.getFragmentsHelper().showTorrentsFragment(a.getSupportFragmentManager());
		Screens.idle(100);
		assertTrue(Screens.dialog(a) instanceof SoftRTADialog);
	}

	/** As a later process start finds the offers made so far, then the downloads screen asks. */
	private void offer(int offers, int hoursSinceTheLast) {
		prefs.edit().putInt("rta_number_of_offers", offers)
				.putLong("rta_last_offer_time", System.currentTimeMillis() - hoursSinceTheLast * HOUR).commit();
		RateAppEventListener.instance.start(a);
		RateAppEventListener.instance.checkAndShow(a, DownloadType.FILE);
	}
}
