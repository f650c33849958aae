/*
 * Supplies its DownloadController base with processors for items held in the manager's arrays.
 * Both lookups check and mark an item queued while holding this controller's own monitor
 * (manager.controller is this object), and only then build the processor. An item that is missing
 * or not ready yields null.
 */
package com.fenribex.download;

import com.fenribex.util.Logger;

class DownloadManagerController extends DownloadController {
	
	private DownloadManager manager;

	DownloadManagerController(DownloadManager manager) {
		super();
		this.manager = manager;
	}
	
	@Override
	protected void cleanDownloadProcessor(DownloadProcessor proc) {
		super.cleanDownloadProcessor(proc);
	}
	
	@Override
	protected DownloadProcessor getDownloadProcessor(DownloadType type, long itemId) {
		DownloadItem item = null;
		switch(type) {
		case FILE:
			item = (DownloadItem) manager.filesArray.get(itemId);
			break;

		case TORRENT:
			item = (DownloadItem) manager.torrentsArray.get(itemId);
			break;
		}
		DownloadProcessor proc = null;
		if (item != null) {
			synchronized (manager.controller) {
				if (item.checkReadyAndMarkQueued()) {
					proc = manager.createDownloadProcessor(item);
				}
			}
		}
		Logger.i("mg_download", Thread.currentThread().getName()+ "->getDownloadProcessor(" + type + ", " + itemId + ") = " +  (proc != null ? proc.getId() : null));	
		return proc;
	}

	@Override
	protected DownloadProcessor getNextDownloadProcessor() {
		// the last ready item wins; torrents are checked after files
		DownloadItem item = null;

		// The scans run without the lock, so an item found ready here is checked again under the
		// lock below. With files A and B ready and no ready torrent, B is picked; any ready
		// torrent beats both.
		for (int i = 0; i < manager.filesArray.size(); i++) {
			DownloadItem candidate = (FileDownloadItem) manager.filesArray.valueAt(i);
			if (candidate.isReady()) {
				item = candidate;
			}
		}

		for (int i = 0; i < manager.torrentsArray.size(); i++) {
			DownloadItem candidate = (TorrentDownloadItem) manager.torrentsArray.valueAt(i);
			if (candidate.isReady()) {
				item = candidate;
			}
		}
		DownloadProcessor proc = null;
		if (item != null) {
			synchronized (manager.controller) {
				if (item.checkReadyAndMarkQueued()) {
					proc = manager.createDownloadProcessor(item);
				}
			}
		}
		Logger.i("mg_download", Thread.currentThread().getName()+ "->getNextDownloadProcessor() = " +  (proc != null ? proc.getId() : null));	
		return proc;
	}	
}
