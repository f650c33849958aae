package com.fenribex.download;

/**
 * Hears about items of the download lists. Listeners are told apart by getId(); the read levels
 * (null for none) decide what running downloads read for them. Callbacks come from the worker
 * threads as well as from the main thread.
 */
public interface DownloadListener {

	String getId();

	ProgressReadLevel[] getProgressReadLevels();

	void onItemProgressUpdated(DownloadType type, DownloadItem item);

	void onItemStateChanged(DownloadType type, DownloadItem item);

	void onListChanged(DownloadType type);
}
