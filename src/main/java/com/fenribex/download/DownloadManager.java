/*
 * Keeps every known download in memory as one process-wide singleton, in two LongSparseArrays
 * keyed by item id, one for file and one for torrent downloads. Queue methods first save a row
 * through DbHelper, then store the item, wake the controller's threads and tell listeners the list
 * changed. The controller reads the arrays back and asks createDownloadProcessor for a processor.
 * The processor's callbacks come back to the notify methods with the download type fixed. Only the
 * listener list is guarded by a lock; each notify method copies it under that lock and then calls
 * out without holding it.
 */
package com.fenribex.download;

import android.support.v4.util.LongSparseArray;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {
	
	/**
	 * Created eagerly and the constructor is private, so this is the only instance.
	 */
	public static final DownloadManager instance = new DownloadManager();
	
	private DownloadManager() {
	}
	
	/**
	 * Package-private so DownloadManagerController can read both arrays directly; values are
	 * FileDownloadItem here and TorrentDownloadItem below, which it casts to.
	 */
	LongSparseArray filesArray = new LongSparseArray();
	LongSparseArray torrentsArray = new LongSparseArray();

	/**
	 * Guarded by its own monitor; addDownloadListener keeps the listener ids unique.
	 */
	private final List listeners = new ArrayList();
	private DownloadNotificationManager notificationManager;
	
	/**
	 * The controller gets this manager so it can look items up in the arrays and build processors.
	 */
	DownloadController controller = new DownloadManagerController(this);

	/**
	 * A processor built now gets the levels of every listener registered at this moment. Listeners
	 * added later reach the controller through addDownloadListener instead.
	 */
	private void addProgressReadLevels(DownloadProcessor proc) {
		DownloadListener[]  freezeListeners;
		synchronized (listeners) {
			freezeListeners = new DownloadListener[listeners.size()];
			listeners.toArray(freezeListeners);
		}
		for (int i = 0; i < freezeListeners.length; i++) {
			DownloadListener listener = freezeListeners[i];
			if (listener.getProgressReadLevels() != null) {
				proc.addProgressReadLevels(listener.getProgressReadLevels());
			}
		}
	}

	/**
	 * Returns null for any type other than FILE or TORRENT. The casts assume the item's class
	 * matches its type.
	 */
	final DownloadProcessor createDownloadProcessor(DownloadItem di) {
		DownloadProcessor proc = null;
		switch(di.getType()) {
			case FILE:
				proc = createFileDownloadProcessor((FileDownloadItem) di);
				break;

			case TORRENT:
				proc = createTorrentDownloadProcessor((TorrentDownloadItem) di);
				break;
		}
		return proc;
	}

	private FileDownloadProcessor createFileDownloadProcessor(FileDownloadItem itemDownload) {
		// The anonymous subclass binds DownloadType.FILE to both callbacks, so the processor
		// reports events without knowing its type.
		FileDownloadProcessor proc = new FileDownloadProcessor(itemDownload) {

			@Override
			public void notifyDownloadItemProgressUpdated(DownloadItem item) {
				DownloadManager.this.notifyDownloadItemProgressUpdated(DownloadType.FILE, item);
			}

			@Override
			public void notifyDownloadItemStateChanged(DownloadItem item) {
				DownloadManager.this.notifyDownloadItemStateChanged(DownloadType.FILE, item);
			}
		};
		addProgressReadLevels(proc);
		
		return proc;
	}

	private TorrentDownloadProcessor createTorrentDownloadProcessor(TorrentDownloadItem itemDownload) {
		// Same as the file processor, with DownloadType.TORRENT bound to the callbacks.
		TorrentDownloadProcessor proc = new TorrentDownloadProcessor(itemDownload) {
			
			@Override
			public void notifyDownloadItemStateChanged(DownloadItem item) {
				DownloadManager.this.notifyDownloadItemStateChanged(DownloadType.TORRENT, item);
			}
			
			@Override
			public void notifyDownloadItemProgressUpdated(DownloadItem item) {
				DownloadManager.this.notifyDownloadItemProgressUpdated(DownloadType.TORRENT, item);				
			}
		};
		
		addProgressReadLevels(proc);

		return proc;
	}

	final void notifyDownloadItemProgressUpdated(DownloadType type, DownloadItem item) {

		// Copying under the lock lets listeners add or remove listeners during a callback without
		// changing the list being iterated, and no lock is held while listener code runs.
		DownloadListener[]  freezeListeners;
		synchronized (listeners) {
			freezeListeners = new DownloadListener[listeners.size()];
			listeners.toArray(freezeListeners);
		}
		for (int i = 0; i < freezeListeners.length; i++) {
			DownloadListener listener = freezeListeners[i];
			listener.onItemProgressUpdated(type, item);
		}
		// Runs after every listener, and throws if no notification manager has been set.
		notificationManager.sendItemProgressUpdated(type, item);
	}
	
	final void notifyDownloadItemStateChanged(DownloadType type, DownloadItem item) {

		DownloadListener[]  freezeListeners;
		synchronized (listeners) {
			freezeListeners = new DownloadListener[listeners.size()];
			listeners.toArray(freezeListeners);
		}
		for (int i = 0; i < freezeListeners.length; i++) {
			DownloadListener listener = freezeListeners[i];
			listener.onItemStateChanged(type, item);
		}
		notificationManager.sendItemStateChanged(type, item);
	}

	/**
	 * Called by the queue methods and by stop; there is no per-item payload, only the type whose
	 * list changed.
	 */
	private void notifyDownloadListChanged(DownloadType type) {
		DownloadListener[]  freezeListeners;
		synchronized (listeners) {
			freezeListeners = new DownloadListener[listeners.size()];
			listeners.toArray(freezeListeners);
		}
		for (int i = 0; i < freezeListeners.length; i++) {
			DownloadListener listener = freezeListeners[i];
			listener.onListChanged(type);
		}
		notificationManager.sendItemsListChanged(type);		
	}
	public void add(FileDownload dload) {

		// A saved download that was queued, created or running is reset to ready so
		// getNextDownloadProcessor can pick it again. Finished or paused ones keep their status.
		// Neither listeners nor threads are notified here.
		if (dload.isQueued() || dload.isCreated() || dload.isRunning()) { //current status is not finished
			dload.setReady();
		}
		FileDownloadItem item = new FileDownloadItem(dload);
		filesArray.put(item.getItemId(), item);
	}

	public void add(TorrentDownload dload) {
		if (dload.isQueued() || dload.isCreated() || dload.isRunning()) { //current status is not finished
			dload.setReady();
		}
		TorrentDownloadItem item = new TorrentDownloadItem(dload);
		// Torrent file rows are looked up by the download's id. With no rows, setTorrentFiles is
		// never called and the item keeps whatever it starts with.
		List<TorrentFileDownload> torrentFiles = DbHelper.getInstance().getAllTorrentFiles(dload.getId());
		if (torrentFiles.size() > 0) {
			TorrentFileDownload []files = new TorrentFileDownload[torrentFiles.size()];
			torrentFiles.toArray(files);
			item.setTorrentFiles(files);		
		}
		torrentsArray.put(item.getItemId(), item);
	}
	public void addDownloadListener(DownloadListener listener) {
	    synchronized (listeners) {
	        // A second listener with an id already present is silently ignored, even if it is a
	        // different object, and its levels are not forwarded.
	        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				DownloadListener l = (DownloadListener) iter.next();
	            if (l.getId().equals(listener.getId())) {
					return;
	            }
	        }
	        listeners.add(listener);
			if (listener.getProgressReadLevels() != null) {
				controller.addProgressReadLevels(listener.getProgressReadLevels());
			}
	    }

	}
	public DownloadNotificationManager getDownloadNotificationManager() {
		return notificationManager;
	}

	public LongSparseArray getFilesArray() {
		return filesArray;
	}

	public DownloadsSnapshot getSnapshot() {
		return controller.getSnapshot();
	}

	public LongSparseArray getTorrentsArray() {
		return torrentsArray;
	}

	/**
	 * Only an item that is not paused, failed, cancelled or completed is paused. The order is:
	 * status set, controller told, listeners notified. Returns true only when the state actually
	 * changed; for example, a completed item logs and returns false.
	 */
	public boolean pause(DownloadItem item) {
		boolean paused = false;
		if (item != null)  {
			if (!item.isPaused() && !item.isFailed() && !item.isCancelled() && !item.isCompleted()) {
				item.setPaused();
				controller.pause(item.getType(), item.getItemId());
				notifyDownloadItemStateChanged(item.getType(), item);
				paused = true;
			} else {
				Logger.i("mg", "pause() skipped due to item state " + item.getDownloadStatus());
			}
		} else {
			Logger.i("mg", "Trying to remove non existing item");
		}
		return paused;
	}

	public boolean pauseAll() {
		boolean paused = false;
		for (int i = 0; i< filesArray.size(); i++) {
			// The right side of |= always runs, so every item is visited. For items completed,
			// running, running, the result is false, then true, then true, and all running items
			// get paused.
			paused |= pause((DownloadItem) filesArray.valueAt(i));
		}
		for (int i = 0; i< torrentsArray.size(); i++) {
			paused |= pause((DownloadItem) torrentsArray.valueAt(i));
		}
		return paused;
	}

	/**
	 * Returns false for any type other than FILE or TORRENT.
	 */
	public boolean pauseAll(DownloadType type) {
		boolean paused = false;
		switch (type) {
		case FILE:
			for (int i = 0; i< filesArray.size(); i++) {
				paused |= pause((DownloadItem) filesArray.valueAt(i));
			}
			break;

		case TORRENT:
			for (int i = 0; i< torrentsArray.size(); i++) {
				paused |= pause((DownloadItem) torrentsArray.valueAt(i));
			}
			break;
		}
		return paused;
	}

	public void queueFile(String link, String mimeType, long contentLength, String userName, String password, String fileName) {
		// The database row is saved first, which gives the item its id. The user name and password
		// are not passed to DbHelper, so they live only on this in-memory item; an item rebuilt by
		// add after a reload has none.
		FileDownload dload = DbHelper.getInstance().saveNewFileDownload(link, mimeType, contentLength, fileName);
		FileDownloadItem item = new FileDownloadItem(dload);
		item.setUserName(userName);
		item.setPassword(password);
		// The item must be in the array before the threads are woken, so the controller can find
		// it.
		filesArray.put(item.getItemId(), item);
		controller.notifyThreads();	
		notifyDownloadListChanged(item.getType());
		Logger.i("mg_download", "queued " + item);	
	}
	
	public void queueTorrent(File torrentFile, String fileName) {
		// The local file's absolute path is stored where a URL would go, with a content length of
		// 0.
		TorrentDownload dload = DbHelper.getInstance().saveNewTorrentDownload(torrentFile.getAbsolutePath(), 0, fileName);
		TorrentDownloadItem item = new TorrentDownloadItem(dload);
		torrentsArray.put(item.getItemId(), item);		
		controller.notifyThreads();
		notifyDownloadListChanged(item.getType());
		Logger.i("mg_download", "queued local torrent file " + item);	
	}

	public void queueTorrent(String url, long contentLength, String fileName) {
		TorrentDownload dload = DbHelper.getInstance().saveNewTorrentDownload(url, contentLength, fileName);
		TorrentDownloadItem item = new TorrentDownloadItem(dload);
		torrentsArray.put(item.getItemId(), item);		
		controller.notifyThreads();
		notifyDownloadListChanged(item.getType());
		Logger.i("mg_download", "queued " + item);	
	}

	public void queueTorrent(String link, String fileName) {
		TorrentDownload dload = DbHelper.getInstance().saveNewTorrentDownload(link, 0, fileName);
		TorrentDownloadItem item = new TorrentDownloadItem(dload);
		torrentsArray.put(item.getItemId(), item);		
		controller.notifyThreads();
		notifyDownloadListChanged(item.getType());
		Logger.i("mg_download", "queued " + item);	
	}

	public void removeDownloadListener(String id) {
		synchronized (listeners) {
			// The loop keeps going after a match, so every listener with this id is removed and
			// its levels are taken back from the controller. An unknown id changes nothing.
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				DownloadListener l = (DownloadListener) iter.next();
				if (l.getId().equals(id)) {
					iter.remove();
					if (l.getProgressReadLevels() != null) {
						controller.removeProgressReadLevels(l.getProgressReadLevels());
					}
				}
			}
		}
	}
	/**
	 * Unlike pause, there is no state check; the controller decides, and listeners are notified
	 * either way.
	 */
	public void resume(DownloadItem item) {
		if (item != null)  {
			controller.resume(item);
			notifyDownloadItemStateChanged(item.getType(), item);
		} else {
			Logger.i("mg", "Trying to remove non existing item");
		}
	}

	public void setDownloadNotificationManager(DownloadNotificationManager manager) {
		notificationManager = manager;
	}

	public void start() {
		controller.notifyThreads();
	}

	/**
	 * forceStop only controls whether the controller is told to stop the item. The database row
	 * and the array entry are deleted in both cases, and listeners get a list change for the
	 * item's type.
	 */
	public void stop(DownloadItem item, boolean forceStop) {
		if (item != null)  {
			if (forceStop) {
				controller.stop(item);
			}
			if (item instanceof FileDownloadItem) {
				FileDownloadItem fitem = (FileDownloadItem) item;
				DbHelper.getInstance().deleteFileDownload(fitem.getFileDownload());
				filesArray.delete(fitem.getItemId());
			}
			if (item instanceof TorrentDownloadItem) {
				TorrentDownloadItem titem = (TorrentDownloadItem) item;
				DbHelper.getInstance().deleteTorrentDownload(titem.getTorrentDownload());
				// Torrents also lose their per-file rows, deleted by item id.
				DbHelper.getInstance().deleteAllTorrentFiles(titem.getItemId());
				torrentsArray.delete(titem.getItemId());
			}
			notifyDownloadListChanged(item.getType());
		} else {
			Logger.i("mg", "Trying to stop non existing item");			
		}
	}

	/**
	 * When the id is missing from the array, or the type is neither FILE nor TORRENT, item stays
	 * null and stop only logs.
	 */
	public void stop(DownloadType type, Long itemId, boolean forceStop) {
		DownloadItem item = null;
		switch (type) {
		case FILE:
			item = (DownloadItem) filesArray.get(itemId);
			break;

		case TORRENT:
			item = (DownloadItem) torrentsArray.get(itemId);
			break;
		}
		stop(item, forceStop);
	}
}
