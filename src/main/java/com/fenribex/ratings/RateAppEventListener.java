/*
 * Decides whether to offer an app rating prompt, using download activity and the offer limits that
 * RateThisAppDialog keeps. start reads those limits once and, if an offer is still allowed,
 * registers a download listener that counts completed files and torrents. Callers report opened
 * items through the notify methods. checkAndShow re-checks the limits and shows the dialog only
 * when the given type has at least one completion and one opening.
 */
package com.fenribex.ratings;

import android.content.Context;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadFacade.DownloadListenerImpl;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;

import java.util.Date;

public class RateAppEventListener {
	public static final RateAppEventListener instance = new RateAppEventListener();
	
	/**
	 * The counters are volatile so check can read them without a lock, but each increment holds
	 * the instance lock because ++ reads and then writes.
	 */
	volatile int torrentCompletedCount;
	volatile int fileCompletedCount;
	
	private volatile int torrentOpenedCount;
	private volatile int fileOpenedCount;
	
	/**
	 * Stays false until start finds an offer allowed; check can set it back to false, which also
	 * stops the open counters from growing.
	 */
	private boolean enabled = false;

	// At most two offers, and no more than one per day
	private boolean canOffer(Context context) {
		if (!RateThisAppDialog.canOffer(context) || RateThisAppDialog.getNumberOfOffers(context) >= 2)
			return false;
		Date lastOfferTime = RateThisAppDialog.getLastOfferTime(context);
		// One day is 24*60*60*1000 = 86,400,000 ms, so an offer 23 hours ago blocks and one 25
		// hours ago allows; the absolute value also handles a stored time in the future.
		return lastOfferTime == null || 
				Math.abs(new Date().getTime() - lastOfferTime.getTime()) > 24*60*60*1000L;
	}
	
	// Requires at least one completed and one opened download of the given type
	private boolean check(Context context, DownloadType type) {
		boolean passed = true;

		if (enabled) {
			enabled = canOffer(context);
		}
		
		if (enabled) {
			if (type == DownloadType.FILE && fileCompletedCount <= 0)
				passed = false;
			if (type == DownloadType.TORRENT && torrentCompletedCount <= 0)
				passed = false;
			if (type == DownloadType.FILE && fileOpenedCount <= 0)
				passed = false;
			if (type == DownloadType.TORRENT && torrentOpenedCount <= 0)
				passed = false;
		} else {
			passed = false;
		}
		
		return passed;
	}
	
	public void checkAndShow(final Context context, DownloadType type) {
		if (enabled) {
			if (check(context, type)) {
				RateThisAppDialog.showRateDialog(context);
			}
		}
	}
	
	public void notifyFileOpened() {
		if (enabled) {
			synchronized (this) {
				++fileOpenedCount;
			}
		}
	}

	public void notifyTorrentOpened() {
		if (enabled) {
			synchronized (this) {
				++torrentOpenedCount;
			}
		}
	}
	
	public void start(Context context) {
		enabled = canOffer(context);
		
		if (enabled) {
			DownloadFacade.addDownloadListener(new DownloadListenerImpl(getClass().getName()) {

				@Override
				public void onItemStateChanged(DownloadType type, DownloadItem downloadItem) {
					if (downloadItem.isCompleted()) {
						switch (type) {
						case FILE:
							synchronized (RateAppEventListener.this) {
								++fileCompletedCount;
							}
							break;
						case TORRENT:
							synchronized (RateAppEventListener.this) {
								++torrentCompletedCount;
							}
							break;
						}
					}
				}
				
			});
		}
	}
}
