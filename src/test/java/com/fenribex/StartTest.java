/*
 * Checks what a process start leaves behind. The application asks for the download service and
 * stores three predefined sites in the web history. A second onCreate adds none, and the start
 * page's grid shows the same sites in the same order. tearDown runs Screens.finish to clear
 * downloads, screen, services and rate counts for the next test.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.WebHistory;
import com.fenribex.service.DownloadService;
import com.fenribex.view.fragments.BrowserFragment;
import com.mdm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the process start joins its parts (the drawer, install sources and web filter: their tests); the start page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Both the stored history and the grid are compared as lists, so the sites must appear in
	 * exactly this order.
	 */
	private static final List<String> SITES = Arrays.asList("https://www.google.com/",
			"https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=top+torrents",
			"https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=best+videos");

	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
	}

	@Test
	public void theStartSeedsTheSitesOnceAndTheScreenShowsThem() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// peek leaves the intent queued, so Screens.start can still start the service from it
		// through Launcher.startRequestedServices.
		assertEquals(DownloadService.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		assertEquals(SITES, urls(DbHelper.getInstance().getAllWebHistory()));
		app.onCreate(); // the next start of the process finds them stored
		// Still three entries, not six: the second onCreate stored no duplicates.
		assertEquals(SITES, urls(DbHelper.getInstance().getAllWebHistory()));

		controller = Screens.start();
		MainActivity a = controller.get();
		assertTrue(Screens.section(a) instanceof BrowserFragment);
		assertEquals(a.getString(R.string.title_section_start_page), a.getSupportActionBar().getTitle());
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.favoritesGrid);
		assertTrue(grid.isShown());
		List<WebHistory> shown = new ArrayList<WebHistory>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each grid cell carries its WebHistory as its view tag, which is how the shown sites
			// are read back.
			shown.add((WebHistory) grid.getChildAt(i).getTag());
		}
		assertEquals(SITES, urls(shown));
		// The start page shows the favorites grid while the web page view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.webPage).getVisibility());
	}

	/**
	 * Maps sites to their URLs in their given order, failing the test if any site is not marked
	 * predefined; an empty list gives an empty list.
	 */
	private static List<String> urls(List<WebHistory> sites) {
		List<String> urls = new ArrayList<String>();
		for (WebHistory w : sites) {
			assertTrue(w.isPredefinedSite());
			urls.add(w.getUrl());
		}
		return urls;
	}
}
