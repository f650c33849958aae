/*
 * Drives the settings screen of MainActivity over a storage mounted by Screens.mountStorage: row 0
 * shows free space, row 1 the download folder, rows 2 and 3 toggle "alerts" and "logging". Picking
 * a folder in DirectoryChooserFragment writes the "download.directory" preference, and a download
 * queued afterwards lands in that folder. The chooser enables only folders inside a mounted
 * volume. Each test sets storage and preferences up before starting the activity so the screens
 * read them at creation.
 */
package com.fenribex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.TestServer;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.files.DirScanner;
import com.fenribex.files.FileBrowserTest;
import com.fenribex.storage.Storage;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.Utils;
import com.fenribex.view.fragments.DirectoryChooserFragment;
import com.fenribex.view.fragments.SettingsFragment;
import com.mdm.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 16: free space, the download folder chosen among writable folders, alerts and logging. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private TestServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void settingsShowFreeSpaceAndTheFolderTheChooserSetsForNewDownloads() throws Exception {
		// Mounted before the activity starts, so the activity and Storage.instance see the volume.
		Screens.mountStorage();
		File base = Storage.instance.getBaseDownloadsDir();
		File movies = new File(base, "Movies");
		movies.mkdir();
		// A plain file beside the folder shows that the file list lists it but the chooser does
		// not.
		new File(base, "a.bin").createNewFile();
		server = new TestServer();
		String url = server.serve("/clip.mp4", TestServer.data(1000, 1));
		start();
		a.getFragmentsHelper().showFileListFragment(a.getSupportFragmentManager());
		FileBrowserTest.shows(a, base.getPath(), "", "Movies", "a.bin");
		ListView settings = settings();
		long free = Storage.instance.getFreeSpace();
		assertTrue(free > 0);
		assertEquals(Utils.formatSize(a, free), text(settings, 0, R.id.text_info));
		// The summary is the folder path with a trailing slash; the stored preference below has
		// none.
		assertEquals(base.getPath() + "/", text(settings, 1, android.R.id.summary));

		click(settings, 1);
		assertTrue(Screens.section(a) instanceof DirectoryChooserFragment);
		FileBrowserTest.shows(a, base.getPath(), "", "Movies");
		RadioButton radio = radio("Movies");
		// Movies can be chosen but is not yet the current folder.
		assertTrue(radio.isEnabled() && !radio.isChecked());
		radio.performClick();
		Screens.idle(100);
		// Picking returns to settings, so the list view is fetched again from the fragment now
		// showing.
		settings = ((SettingsFragment) Screens.section(a)).getListView();
		assertEquals(movies.getPath() + "/", text(settings, 1, android.R.id.summary));
		assertEquals(movies.getPath(), PreferencesUtils.getString(a, "download.directory", null));

		DownloadFacade.queueFile(url, null, 1000, null, null, null);
		DownloadItem item = (DownloadItem) DownloadFacade.getFilesArray().valueAt(0);
		Screens.waitFor("the download", item::isCompleted);
		// The download takes the URL's file name inside the chosen folder, 1000 bytes as served.
		assertEquals(new File(movies, "clip.mp4"), new File(item.getLocalPath()));
		assertEquals(1000, new File(movies, "clip.mp4").length());
		a.getFragmentsHelper().showFileListFragment(a.getSupportFragmentManager());
		FileBrowserTest.shows(a, movies.getPath(), "", "clip.mp4");
		settings = settings();

		// Both preferences start false; row 2 toggles alerts and row 3 logging.
		for (String pref : new String[] { "alerts", "logging" }) {
			assertFalse(PreferencesUtils.getBoolean(a, pref, false));
			click(settings, pref.equals("alerts") ? 2 : 3);
			assertTrue(PreferencesUtils.getBoolean(a, pref, false));
		}
	}

	@Test
	public void chooserDisablesFoldersOutsideEveryVolumeAndGoesBackFromTheRootsToSettings() throws Exception {
		File root = Screens.mountStorage();
		// A temporary folder that lies outside the mounted root.
		File outside = RuntimeEnvironment.getTempDirectory().create("elsewhere").toFile();
		new File(outside, "sub").mkdirs();
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "download.directory", outside.getPath());
		// Storage is initialised again after the preference is written, so it takes the outside
		// folder as the download folder.
		Storage.instance.initialize();
		start();
		ListView settings = settings();
		assertEquals(outside.getPath() + "/", text(settings, 1, android.R.id.summary));
		click(settings, 1);
		FileBrowserTest.shows(a, outside.getPath(), "", "sub");
		// The subfolder cannot be chosen because it is not inside any volume.
		assertFalse(radio("sub").isEnabled());

		((DirectoryChooserFragment) Screens.section(a)).openDir(DirScanner.getListOfRootsDir());
		FileBrowserTest.shows(a, a.getString(R.string.file_browser_storage_title), root.getPath());
		assertTrue(radio(root.getPath()).isEnabled());
		// Back from the roots list leaves the chooser for settings.
		a.onBackPressed();
		Screens.idle(100);
		assertTrue(Screens.section(a) instanceof SettingsFragment);
	}

	private void start() throws Exception {
		controller = Screens.start();
		a = controller.get();
	}

	/**
	 * Opens the settings screen each time and returns its list, so callers always get the view of
	 * the fragment now shown.
	 */
	private ListView settings() {
		a.getFragmentsHelper().showSettingsFragment(a.getSupportFragmentManager());
		Screens.idle(100);
		return ((SettingsFragment) Screens.section(a)).getListView();
	}

	private void click(ListView list, int row) {
		// Row index serves as both position and id for the click.
		list.performItemClick(list.getChildAt(row), row, row);
		Screens.idle(100);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private RadioButton radio(String title) {
		return (RadioButton) FileBrowserTest.row(a, title).findViewById(R.id.fl_check_box);
	}
}
