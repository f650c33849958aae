/*
 * Runs DirScanner on a temporary folder and captures what it posts to a main-looper Handler. Dirs
 * and files come back as separate lists, each sorted regardless of case. With onlyWritable set, a
 * dangling symbolic link that is otherwise listed is left out. A scanner cancelled before it
 * starts must post nothing.
 */
package com.fenribex.files;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenribex.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DirScanner: which entries a scan posts (the screens show the roots and the switches: FileBrowserTest, SettingsTest). */
@RunWith(RobolectricTestRunner.class)
public class DirScannerTest {

	/**
	 * Every message the handler receives, in arrival order, read and drained by scan.
	 */
	private final List<Message> posted = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles a message once handleMessage returns.
			posted.add(Message.obtain(msg));
		}
	};

	@Test
	public void onlyWritableLeavesOutWhatCannotBeWrittenAndACancelledScanPostsNothing() throws Exception {
		File dir = RuntimeEnvironment.getTempDirectory().create("scan").toFile();
		for (String name : new String[] { "b", "A" }) {
			new File(dir, name).mkdir();
		}
		for (String name : new String[] { "z.txt", "C.txt" }) {
			new File(dir, name).createNewFile();
		}
		// A link to nothing: listed, but not writable (root may write anywhere else).
		Files.createSymbolicLink(new File(dir, "gone").toPath(), new File(dir, "nothing").toPath());

		// Case is ignored: "A" precedes "b" and "C.txt" precedes "z.txt", and the dangling link
		// appears among the files.
		assertEquals(asList(asList("A", "b"), asList("C.txt", "gone", "z.txt")), scan(dir, false));
		// With onlyWritable, the link is dropped while the writable entries stay.
		assertEquals(asList(asList("A", "b"), asList("C.txt", "z.txt")), scan(dir, true));

		DirScanner cancelled = new DirScanner(dir, handler, false);
		// The scanner is cancelled before start, then given time and a looper idle to post
		// anything.
		cancelled.cancel();
		cancelled.start();
		Thread.sleep(300);
		Screens.idle(100);
		assertTrue(posted.isEmpty());
	}

	/** The names of the dirs and of the files one scan posts (what == 100). */
	private List<List<String>> scan(File dir, boolean onlyWritable) throws Exception {
		new DirScanner(dir, handler, onlyWritable).start();
		// The scan posts its result asynchronously, so the helper waits for the first message.
		Screens.waitFor("the scan of " + dir, () -> !posted.isEmpty());
		Message msg = posted.remove(0);
		// A scan result arrives with what == 100 and a DirContent as obj.
		assertEquals(100, msg.what);
		DirContent content = (DirContent) msg.obj;
		return asList(names(content.getDirs()), names(content.getFiles()));
	}

	private static List<String> names(List<FileItem> items) {
		List<String> names = new ArrayList<String>();
		for (FileItem item : items) {
			names.add(item.getFileName());
		}
		return names;
	}
}
