/*
 * Exposes download operations to the rest of the app as static calls that forward to the single
 * DownloadManager instance. The exceptions are cancelling, removing and pausing everything from
 * the UI, which only build and show a confirmation dialog for the activity.
 * loadAllExistingDownloads rebuilds the manager's in-memory lists from the database. The nested
 * listener class gives callers a do-nothing base to override.
 */
package com.fenribex.download;

import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;

import com.fenribex.MainActivity;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;
import com.fenribex.view.dialogs.CancelDownloadDialog;
import com.fenribex.view.dialogs.PauseAllDownloadsDialog;
import com.fenribex.view.dialogs.PauseDownloadsDialog;
import com.fenribex.view.dialogs.RemoveDownloadDialog;
import com.mdm.R;

import java.io.File;
import java.util.List;

public class DownloadFacade {

	public static void addDownloadListener(DownloadListener listener) {
		DownloadManager.instance.addDownloadListener(listener);
	}
	/**
	 * A null item only logs and returns; no dialog is shown.
	 */
	public static void cancelAndRemove(MainActivity activity, DownloadItem item) {
		if (item != null) {
			cancelAndRemoveDownloadItem(activity, item, true);			
		} else Logger.i("mg", "Trying to remove non existing item");
	}

	/**
	 * showCancel picks which dialog opens; both get the item's type, id and file name. Nothing is
	 * paused, stopped or deleted here, only a dialog is shown.
	 */
	private static void cancelAndRemoveDownloadItem(MainActivity activity, DownloadItem item, boolean showCancel) {
		String fileName = Utils.obtainFileName(item, true, true);
		if (showCancel) {
			CancelDownloadDialog.newInstance(item.getType(), item.getItemId(), fileName).showDialog(activity);
		} else {
			RemoveDownloadDialog.newInstance(item.getType(), item.getItemId(), fileName).showDialog(activity);
		}
	}
	public static DownloadNotificationManager getDownloadNotificationManager() {
		return DownloadManager.instance.getDownloadNotificationManager();
	}

	public static DownloadsSnapshot getDownloadsSnapshot() {
		return DownloadManager.instance.getSnapshot();
	}

	/**
	 * Returns the manager's own array, not a copy, so callers see later puts and deletes.
	 */
	public static LongSparseArray getFilesArray() {
		return DownloadManager.instance.getFilesArray();
	}
	
	public static LongSparseArray getTorrentsArray() {
		return DownloadManager.instance.getTorrentsArray();
	}

	/**
	 * Loads files before torrents. Each add resets unfinished downloads to ready, but nothing
	 * wakes the download threads or tells listeners; runThreads does the waking.
	 */
	public static void loadAllExistingDownloads() {
		List<FileDownload> fileDl = DbHelper.getInstance().getAllFileDownloads();
		for (FileDownload dload : fileDl) {
			DownloadManager.instance.add(dload);
		}
		
		List<TorrentDownload> torrentDl = DbHelper.getInstance().getAllTorrentDownloads();
		for (TorrentDownload dload : torrentDl) {
			DownloadManager.instance.add(dload);
		}
	}
	
	public static void pause(DownloadItem item) {
		DownloadManager.instance.pause(item);
	}
	/**
	 * Only shows the dialog; nothing is paused until the dialog acts.
	 */
	public static void pauseAll(MainActivity activity) {
		PauseAllDownloadsDialog.newInstance().showDialog(activity);	
	}
	public static void pauseAll(MainActivity activity, DownloadType downloadType) {
		Resources r = activity.getResources();
		String listTitle = r.getString(R.string.conf_pause_title);
		// Both messages stay empty for any type other than FILE or TORRENT; the dialog is still
		// shown.
		String confirmMsg = "";
		String pausedMsg = "";
		switch (downloadType) {
		case FILE:
			confirmMsg = r.getString(R.string.conf_pause_all_file_downloads);
			pausedMsg = r.getString(R.string.msg_all_file_downloads_paused);
			break;

		case TORRENT:
			confirmMsg = r.getString(R.string.conf_pause_all_torrent_downloads);
			pausedMsg = r.getString(R.string.msg_all_torrent_downloads_paused);			
			break;
		}
		PauseDownloadsDialog.newInstance(downloadType, listTitle, confirmMsg, pausedMsg).showDialog(activity);
	}
	public static void queueFile(String link, String mimeType, long contentLength, String userName, String password, String fileName) {
		DownloadManager.instance.queueFile(link, mimeType, contentLength, userName, password, fileName);
	}
	public static void queueTorrent(File torrentFile, String fileName) {
		DownloadManager.instance.queueTorrent(torrentFile, fileName);
	}
	public static void queueTorrent(String link, long contentLength, String fileName) {
		DownloadManager.instance.queueTorrent(link, contentLength, fileName);
	}

	/**
	 * Unlike the three-argument overload, the manager records a content length of 0 here.
	 */
	public static void queueTorrent(String link, String fileName) {
		DownloadManager.instance.queueTorrent(link, fileName);
	}

	/**
	 * Same dialog path as cancelAndRemove, but shows the remove dialog, and there is no null check
	 * before the file name is read.
	 */
	public static void remove(MainActivity activity, DownloadItem item) {
		cancelAndRemoveDownloadItem(activity, item, false);		
	}

	/**
	 * Matches by the id the listener returned from getId, not by object identity.
	 */
	public static void removeDownloadListener(String id) {
		DownloadManager.instance.removeDownloadListener(id);
	}

	public static void resume(DownloadItem item) {
		DownloadManager.instance.resume(item);
	}

	public static void runThreads() {
		DownloadManager.instance.start();		
	}

	/**
	 * Set this before anything is queued, paused, resumed or stopped: the manager's notify methods
	 * call the notification manager without a null check.
	 */
	public static void setDownloadNotificationManager(DownloadNotificationManager dnm) {
		DownloadManager.instance.setDownloadNotificationManager(dnm);
	}

	/**
	 * A listener that ignores every event; subclasses override what they need. Without levels
	 * it asks running downloads to read nothing for it.
	 */
	public static class DownloadListenerImpl implements DownloadListener {
		/**
		 * Listeners with the same id count as one; the manager keeps only the first and removes by
		 * this id.
		 */
		private final String id;
		/**
		 * Null means this listener adds no progress read levels to the controller or to new
		 * processors.
		 */
		private final ProgressReadLevel[] progressReadLevels;

		public DownloadListenerImpl(String id) {
			this(id, null);
		}

		public DownloadListenerImpl(String id, ProgressReadLevel[] progressReadLevels) {
			this.id = id;
			this.progressReadLevels = progressReadLevels;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public ProgressReadLevel[] getProgressReadLevels() {
			return progressReadLevels;
		}

		@Override
		public void onItemProgressUpdated(DownloadType type, DownloadItem item) {
		}

		@Override
		public void onItemStateChanged(DownloadType type, DownloadItem item) {
		}

		@Override
		public void onListChanged(DownloadType type) {
		}
	}

}
