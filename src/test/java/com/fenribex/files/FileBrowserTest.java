/*
 * Drives the files section of MainActivity, opened with the file list action. Tests list folders
 * and files, open a file with a view intent, step up by the up row and back to the storage roots,
 * create folders and keep the shown folder across recreation. Folder creation must refuse a blank
 * or existing name. shows polls until the path label and the exact row titles match, and row picks
 * a row by its title, so every step checks the whole listing.
 */
package com.fenribex.files;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.CreateFolderDialog;
import com.mdm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the files section lists roots and folders, opens files, goes up and back, creates folders. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@After
	public void tearDown() throws Exception {
		// Finishes the screen that open started.
		Screens.finish(controller);
	}

	@Test
	public void filesListFoldersOpenAFileGoUpAndBackAndCreateAFolder() throws Exception {
		// The storage root is mounted first; the listings below expect "Android" and "Download" in
		// it.
		File root = Screens.mountStorage();
		File base = Storage.instance.getBaseDownloadsDir();
		for (String name : new String[] { "beta", "Alpha" }) {
			new File(base, name).mkdir();
		}
		for (String name : new String[] { "notes.txt", "Book.pdf" }) {
			new File(base, name).createNewFile();
		}
		open();
		// The first row, titled "", is the up row, and folders precede files, each sorted ignoring
		// case: Alpha, beta, Book.pdf, notes.txt.
		shows(a, base.getPath(), "", "Alpha", "beta", "Book.pdf", "notes.txt");
		// The create-folder button shows inside a folder.
		assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());

		row(a, "Book.pdf").performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(base, "Book.pdf")), view.getData());
		// The MIME type is taken from the ".pdf" extension.
		assertEquals("application/pdf", view.getType());

		row(a, "Alpha").performClick();
		shows(a, new File(base, "Alpha").getPath(), "");
		// The up row returns from Alpha to the base folder.
		row(a, "").performClick();
		shows(a, base.getPath(), "", "Alpha", "beta", "Book.pdf", "notes.txt");
		// Back from the base folder leads to the storage root.
		a.onBackPressed();
		shows(a, root.getPath(), "", "Android", "Download");
		a.onBackPressed();
		// A second back shows the storage list, titled by its string and with one row for the
		// root. The create button is hidden there, since it is not a folder.
		shows(a, a.getString(R.string.file_browser_storage_title), root.getPath());
		assertEquals(View.GONE, a.findViewById(R.id.fab).getVisibility());
		row(a, root.getPath()).performClick();
		shows(a, root.getPath(), "", "Android", "Download");

		a.findViewById(R.id.fab).performClick();
		CreateFolderDialog create = (CreateFolderDialog) Screens.dialog(a);
		((EditText) create.getDialog().findViewById(R.id.dialog_folder_name)).setText(" Music ");
		create.getButton2().performClick();
		assertTrue(new File(root, "Music").isDirectory());
		shows(a, root.getPath(), "", "Android", "Download", "Music");
		// A successful create closes the dialog.
		assertEquals(null, Screens.dialog(a));

		// recreated (as on rotation), the screen lists the folder it saved, not the base folder
		row(a, "Music").performClick();
		shows(a, new File(root, "Music").getPath(), "");
		controller.recreate();
		a = controller.get();
		// After recreation, the screen must still list Music, the folder it saved.
		shows(a, new File(root, "Music").getPath(), "");
	}

	@Test
	public void createFolderRefusesAnEmptyNameAndAFolderThatExists() throws Exception {
		Screens.mountStorage();
		File base = Storage.instance.getBaseDownloadsDir();
		new File(base, "Old").mkdir();
		open();
		shows(a, base.getPath(), "", "Old");
		a.findViewById(R.id.fab).performClick();
		CreateFolderDialog create = (CreateFolderDialog) Screens.dialog(a);
		EditText name = (EditText) create.getDialog().findViewById(R.id.dialog_folder_name);
		// The two arrays pair up: a blank name gets the enter-name message, and the existing "Old"
		// gets the cannot-create message.
		int[] refusals = { R.string.msg_enter_folder_name, R.string.msg_cannot_create_folder };
		String[] names = { "  ", "Old" };
		for (int i = 0; i < 2; i++) {
			name.setText(names[i]);
			create.getButton2().performClick();
			Screens.idle(100);
			assertEquals(a.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
			// A refused name keeps the same dialog open.
			assertSame(create, Screens.dialog(a));
		}
		// Neither attempt created anything.
		assertEquals(asList(new File(base, "Old")), asList(base.listFiles()));
	}

	private void open() throws Exception {
		controller = Screens.start(new Intent("fenribex.intent.action.OPEN_FILE_LIST"));
		a = controller.get();
	}

	/** Waits until the screen shows the folder path and these row titles (the up row's is ""). */
	public static void shows(MainActivity a, String path, String... rows) throws Exception {
		Screens.waitFor(path + " " + asList(rows), () -> {
			// Idling the looper before each check lets posted scans and list updates reach the
			// screen.
			Screens.idle(20);
			TextView dir = (TextView) a.findViewById(R.id.files_current_dir);
			return dir != null && path.equals(dir.getText().toString()) && titles(a).equals(asList(rows));
		});
	}

	/** The row on screen with this title. */
	public static View row(MainActivity a, String title) {
		// For an unknown title, indexOf gives -1, and getChildAt returns null for it.
		return ((ListView) a.findViewById(R.id.files_list)).getChildAt(titles(a).indexOf(title));
	}

	private static List<String> titles(MainActivity a) {
		ListView list = (ListView) a.findViewById(R.id.files_list);
		List<String> titles = new ArrayList<String>();
		// The list may be missing while the screen is changing, which then gives no titles.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.fl_title)).getText().toString());
		}
		return titles;
	}
}
