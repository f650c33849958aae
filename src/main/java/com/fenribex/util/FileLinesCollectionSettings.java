/*
 * Loads an asset file line by line into a set, either through loadSync on the caller's thread or
 * through loadAsync on a new thread, then answers membership queries and hands out snapshots. Both
 * load paths go through doLoad and skip loading while the set already holds records.
 */
package com.fenribex.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the trimmed, lowercased lines of an asset file. Lookups ignore case. The set is
 * synchronized, since an async load fills it while other threads read it.
 */
public class FileLinesCollectionSettings {

	final private Set<String> records = Collections.synchronizedSet(new HashSet<String>());
	private String name;
	private String assetPath;

	public FileLinesCollectionSettings(String name, String assetPath) {
		this.name = name;
		this.assetPath = assetPath;
	}

	final void doLoad(Context context) {
		AssetManager assetManager = context.getAssets();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					assetManager.open(assetPath)));
			String line;
			while ((line = reader.readLine()) != null) {
				records.add(line.trim().toLowerCase(Locale.getDefault()));
			}
		} catch (Exception x) {
			Logger.e("mg", "Cannot initialize " + name, x);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException x) {
					Logger.e("mg", "Cannot close " + name, x);
				}
			}
			Logger.i("mg", name + ": loaded " + records.size()
					+ " records");
		}
	}

	public boolean contains(String record) {
		if (record == null) {
			return false;
		} else {
			// The argument is lowercased with the same default locale as the loaded lines but is
			// not trimmed, so " foo" does not match a stored "foo".
			return records.contains(record.toLowerCase(Locale.getDefault()));
		}
	}

	public Set<String> getRecords() {
		Set<String> recordsCopy = new HashSet<String>();
		// Iterating a synchronized set needs its lock held, otherwise a concurrent doLoad could
		// break addAll; the copy lets callers iterate freely.
		synchronized (records) {
			recordsCopy.addAll(records);
		}
		return recordsCopy;
	}

	public void loadAsync(final Context context) {
		if (records.isEmpty()) {
			Thread thread = new Thread(new Runnable() {

				private FileLinesCollectionSettings settings = FileLinesCollectionSettings.this;

				@Override
				public void run() {
					settings.doLoad(context);
				}
			});
			thread.start();
		}
	}

	public void loadSync(final Context context) {
		if (records.isEmpty()) {
			doLoad(context);
		}
	}

}
