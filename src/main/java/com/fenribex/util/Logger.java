/*
 * Routes the app's logging to log4j, gated by a user preference. configureLog4j sets up a rolling
 * file under the logs storage directory, or turns the file appender off when no directory is
 * available. e and i forward messages only while the "logging" preference is on.
 */
package com.fenribex.util;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import android.preference.PreferenceManager;

import org.apache.log4j.LogManager;

import com.fenribex.MainApplication;
import com.fenribex.storage.Storage;

import java.io.File;

public class Logger {

	private static final LogConfigurator configurator = new LogConfigurator();

	private static void configure(String fileName, String filePattern,
			int maxBackupSize, long maxFileSize) {
		if (fileName != null) {
			configurator.setFileName(fileName);
			configurator.setMaxFileSize(maxFileSize);
			configurator.setFilePattern(filePattern);
			configurator.setMaxBackupSize(maxBackupSize);
		} else {
			configurator.setUseFileAppender(false);
		}
		configurator.setImmediateFlush(true);
		configurator.configure();
	}

	public static void configureLog4j() {
		File logsDir = Storage.getLogsStorageDirectory();
		String fileName = null;
		if (logsDir != null) {
			fileName = new File(logsDir, "log4j.log").getAbsolutePath();
		}
		// Log lines look like date - [logger] - level : message; the file rolls at 1 MiB (1024 *
		// 1024 bytes) and keeps up to 10 backups.
		configure(fileName, "%d - [%c] - %p : %m%n", 10, 1024 * 1024);
	}

	public static void e(String tag, String message) {
		if (enabled()) {
			LogManager.getLogger(tag).error(message);
		}
	}

	public static void e(String tag, String message, Throwable t) {
		if (enabled()) {
			// The tag is not used here; records with a throwable go to the logger named Main.
			LogManager.getLogger("Main").error(message, t);
		}
	}

	private static boolean enabled() {
		// Read on every call, so switching the preference takes effect at once; false by default.
		return PreferenceManager.getDefaultSharedPreferences(
				MainApplication.getContext()).getBoolean("logging", false);
	}

	public static void i(String tag, String message) {
		if (enabled()) {
			LogManager.getLogger(tag).info(message);
		}
	}

	public static String toString(StackTraceElement[] ste) {
		if (ste != null) {
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement t : ste) {
				sb.append(t.toString()).append("\n");
			}
			return sb.toString();
		} else {
			return "";
		}
	}

}
