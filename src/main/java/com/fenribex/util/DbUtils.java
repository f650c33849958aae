/*
 * Stateless helpers for SQLite files: copying a bundled database out of the assets, probing
 * whether a path opens as a database, deleting one through the Context and resolving where a named
 * database lives. Each method stands alone, and copyDatabaseFromAssets and databaseExists turn
 * failures into a return value instead of throwing.
 */
package com.fenribex.util;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbUtils {

	/**
	 * Returns -1 if opening the asset, opening destFile or the copy throws IOException. Both
	 * streams go to IOUtils.closeQuietly in finally, even when one is still null because an earlier open failed.
	 */
	public static int copyDatabaseFromAssets(Context context, String assetDbname, File destFile) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = context.getAssets().open(assetDbname);
			outputStream = new FileOutputStream(destFile);
			// IOUtils here is the explicitly imported commons-io class, which shadows the
			// same-package IOUtils; its copy returns the byte count and leaves both streams open.
			return IOUtils.copy(inputStream, outputStream);
		} catch (IOException x) {
			Logger.e("mg", "Cannot copy db", x);
			return -1;
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}
	}

	public static boolean databaseExists(String dbPath) {
		SQLiteDatabase checkDB = null;
		try {
			// Opening read-only is the existence test: checkDB is only assigned when the open
			// succeeds, so a missing or unreadable file leaves it null and yields false.
			checkDB = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteCantOpenDatabaseException x) {
		} catch (SQLiteException x) {
		}
		return checkDB != null ? true : false;
	}

	public static boolean deleteDatabase(Context context, String databaseName) {
		Logger.i("mg", "Deleting db: " + databaseName);
		return context.deleteDatabase(databaseName);
	}

	public static File getDatabasePath(Context context, String databaseName) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return new File(context.getApplicationInfo().dataDir
					+ "/databases/" + databaseName);
		} else {
			return context.getDatabasePath(databaseName);
		}
	}

}
