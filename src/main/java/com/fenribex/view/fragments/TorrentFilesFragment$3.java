package com.fenribex.view.fragments;

import android.os.SystemClock;

import com.fenribex.download.DownloadFacade$DownloadListenerImpl;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.util.Logger;

class TorrentFilesFragment$3 extends DownloadFacade$DownloadListenerImpl {
	private TorrentFilesFragment fragment;
	TorrentFilesFragment$3(TorrentFilesFragment fragment, String className, ProgressReadLevel[] progressReadLevels) {
		super(className, progressReadLevels);
		this.fragment = fragment;
	}

	private long updateCount = 0;
	private long lastUpdateTime = 0;

	@Override
	public void onItemProgressUpdated(DownloadType type, DownloadItem item) {
		// Only events for this fragment's torrent count, so torrentItem must be set before events
		// arrive.
		if ((type == DownloadType.TORRENT) && (item.getItemId() == fragment.torrentItem.getItemId())) {
			if (updateCount++ % 1000 == 0) { // log only every 1000th update
				Logger.i("mg", TorrentsFragment.class.getName()+ ".onItemChanged()");
			}
			
			// At most one row refresh every 777 ms; a zero time means there has been no refresh
			// yet.
			if ((lastUpdateTime == 0) || (SystemClock.uptimeMillis() - lastUpdateTime > 777)) {
				lastUpdateTime = SystemClock.uptimeMillis();
				fragment.updateListRow(item);
			}
		}
	}

	@Override
	public void onItemStateChanged(DownloadType type, DownloadItem item) {
		// State changes refresh at once, without the throttle or the torrent check.
		fragment.updateListRow(item);
	}

	@Override
	public void onListChanged(DownloadType type) {
	}
}
