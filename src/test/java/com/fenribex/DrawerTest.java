/*
 * Starts MainActivity and clicks each of the six drawer rows, checking the section fragment,
 * toolbar title and toolbar colour it shows. It then queues one file and one torrent and checks
 * that only the downloads and torrents rows show counts. The arrays sections, titles and colours
 * are indexed by row number, so they must stay in the drawer's row order.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.FavoritesListFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.SettingsFragment;
import com.fenribex.view.fragments.TorrentsFragment;
import com.mdm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the drawer's six rows open their sections; the download and torrent rows count live. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
	}

	@Test
	public void rowsOpenTheirSectionsAndBadgesFollowTheDownloadLists() throws Exception {
		controller = Screens.start();
		MainActivity a = controller.get();
		ListView menu = (ListView) a.findViewById(R.id.navigation_view_menu);
		Toolbar toolbar = (Toolbar) a.findViewById(R.id.main_toolbar);
		Class<?>[] sections = { BrowserFragment.class, FavoritesListFragment.class, ActiveDownloadsFragment.class,
				TorrentsFragment.class, FileListFragment.class, SettingsFragment.class };
		int[] titles = { R.string.title_section_start_page, R.string.title_section_favorites_list,
				R.string.title_section_active_downloads, R.string.title_section_torrents,
				R.string.title_section_files_list, R.string.title_section_settings };
		int[] colours = { Color.rgb(63, 81, 181), Color.rgb(233, 30, 99), Color.rgb(88, 147, 25),
				Color.rgb(0, 187, 211), Color.rgb(3, 169, 243), Color.rgb(63, 81, 181) };
		// Rows are visited out of order, ending with 1 and 0, so each click switches away from a
		// different section.
		for (int row : new int[] { 2, 3, 4, 5, 1, 0 }) {
			// The row's view, position and id all come from the row number.
			menu.performItemClick(menu.getChildAt(row), row, row);
			Screens.idle(100);
			Fragment shown = Screens.section(a);
			assertTrue("row " + row + " shows " + shown, sections[row].isInstance(shown));
			assertEquals(a.getString(titles[row]), toolbar.getTitle().toString());
			// The toolbar background must be a ColorDrawable here. Rows 0 and 5 expect the same
			// colour.
			assertEquals(colours[row], ((ColorDrawable) toolbar.getBackground()).getColor());
		}

		// Counts are read before queueing, so the badge checks hold however many downloads already
		// exist.
		int files = DownloadFacade.getFilesArray().size();
		int torrents = DownloadFacade.getTorrentsArray().size();
		assertEquals(String.valueOf(files), badge(menu, 2).getText().toString());
		// The queued links point at the local host. Only their arrival in the lists matters to the
		// badges.
		DownloadFacade.queueFile("http://127.0.0.1:1/a.bin", null, 0, null, null, null);
		DownloadFacade.queueTorrent("http://127.0.0.1:1/a.torrent", null);
		Screens.idle(100);
		assertEquals(String.valueOf(files + 1), badge(menu, 2).getText().toString());
		assertEquals(String.valueOf(torrents + 1), badge(menu, 3).getText().toString());
		assertEquals(View.VISIBLE, badge(menu, 3).getVisibility());
		// Every row other than the downloads and torrents rows keeps its badge hidden.
		for (int row : new int[] { 0, 1, 4, 5 }) {
			assertEquals(View.GONE, badge(menu, row).getVisibility());
		}
	}

	/**
	 * getChildAt counts laid-out children, so it matches the row number only while the menu shows
	 * from its first row.
	 */
	private static TextView badge(ListView menu, int row) {
		return (TextView) menu.getChildAt(row).findViewById(R.id.counter);
	}
}
