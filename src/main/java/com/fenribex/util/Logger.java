package com.fenribex.util;

import a.b.a.a.a.b_2;

import android.preference.PreferenceManager;

import b.a.b.l;

import com.fenribex.MainApplication;
import com.fenribex.storage.Storage;

import java.io.File;

public class Logger {

	private static final b_2 configurator = new b_2();

	/**
	 * fileName is null when no logs directory exists. The file settings are then skipped and only
	 * the false flag is set.
	 */
	private static void configure(String fileName, String filePattern,
			int maxBackupSize, long maxFileSize) {
		if (fileName != null) {
			configurator.b(fileName);
			configurator.a(maxFileSize);
			configurator.a(filePattern);
			configurator.a(maxBackupSize);
		} else {
			configurator.a(false);
		}
		configurator.b(true);
		configurator.a();
	}

	public static void configureLog4j() {
		File logsDir = Storage.getLogsStorageDirectory();
		String fileName = null;
		if (logsDir != null) {
			fileName = new File(logsDir, "log4j.log").getAbsolutePath();
		}
		// Keeps 10 backups of up to 1024 * 1024 = 1,048,576 bytes each. The pattern prints date,
		// category, level and message per line.
		configure(fileName, "%d - [%c] - %p : %m%n", 10, 1024 * 1024);
	}

	public static void e(String tag, String message) {
		if (enabled()) {
			l.a(tag).a((Object) message);
		}
	}

	/**
	 * This overload logs under "Main" whatever tag is passed.
	 */
	public static void e(String tag, String message, Throwable t) {
		if (enabled()) {
			l.a("Main").a(message, t);
		}
	}

	/**
	 * Read on every call, so changing the preference takes effect at once. It defaults to off.
	 */
	private static boolean enabled() {
		boolean enabled = PreferenceManager.getDefaultSharedPreferences(
				MainApplication.getContext()).getBoolean("logging", false);
		return enabled;
	}

	public static void i(String tag, String message) {
		if (enabled()) {
			l.a(tag).b(message);
		}
	}

	/**
	 * One element per line, each ending in "\n". Null gives "".
	 */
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
