/*
 * Checks that log4j, once configured after storage is mounted, writes Logger lines to log4j.log in
 * the logs folder only while the "logging" preference is true, reading the preference at each call
 * rather than at setup.
 */
package com.fenribex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.fenribex.Screens;
import com.fenribex.storage.Storage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: with pref "logging" on, log4j writes log4j.log in the storage's logs folder. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

	@Test
	public void linesGoToTheLogsFolderOnlyWhileLoggingIsOn() throws Exception {
		File root = Screens.mountStorage();
		// Configured after mounting, so the log file's path falls under the mounted root as the
		// next assertion checks.
		Logger.configureLog4j();
		File log = new File(Storage.getLogsStorageDirectory(), "log4j.log");
		assertTrue(log.getPath(), log.getPath().startsWith(root.getPath()));

		Logger.i("mg", "while off");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("logging", true).commit();
		Logger.i("mg", "while on");
		Logger.e("db", "failed", new IllegalStateException("locked"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("logging", false).commit();
		Logger.e("mg", "off again");

		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// One INFO line tagged [mg], then the ERROR line, which carries the tag [Main] although
		// "db" was passed, followed by the exception and its stack trace.
		assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d [\\d:,]+ - \\[mg\\] - INFO : while on\n"
				+ "[\\d:, -]+ - \\[Main\\] - ERROR : failed\njava.lang.IllegalStateException: locked\n\tat .*"));
		// Neither line logged with the preference off reaches the file.
		assertFalse(text, text.contains("off"));
	}
}
