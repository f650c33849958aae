/*
 * Keeps the ongoing downloads notification current while in the foreground and reports finished
 * downloads. goForeground builds the first notification from the downloads snapshot and registers
 * a download listener keyed by this class's name, and leaveForeground removes that listener. The
 * send methods rebuild notification id 1 only while in the foreground; state and list changes
 * renew its time, but progress updates do not. A completed item also triggers an optional user
 * alert and analytics on size, host and file extension.
 */
package com.fenribex.download.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.fenribex.InstallSources;
import com.fenribex.MainApplication;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.analytics.CustomTracker;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.DownloadsSnapshot;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.util.FileUtils;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;
import com.mdm.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

public class DownloadNotificationManager {

	/**
	 * Set only when goForeground found active downloads; gates every notification update.
	 */
	private boolean foreground;

	Context context;

	public DownloadNotificationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads the snapshot, derives percent progress, and passes renewTimestamp through so the shown
	 * time can be reset to now.
	 */
	private Notification buildNotification(boolean renewTimestamp) {
		DownloadsSnapshot downloadsSnapshot = DownloadFacade.getDownloadsSnapshot();
		int active = downloadsSnapshot.getActiveDownloads();
		DownloadType downloadType = downloadsSnapshot.getTopDownloadType();
		long downloaded = downloadsSnapshot.getDownloaded();
		long total = downloadsSnapshot.getTotal();
		long speed = downloadsSnapshot.getSpeed();
		int progress = Utils.getDownloadProgress(downloaded, total);
		ActionBarNotification actionBarNotification = new ActionBarNotification(active, downloadType, downloaded, total, speed, progress);
		if (renewTimestamp) {
			actionBarNotification.renewTimestamp();
		}
		return actionBarNotification.build(context);
	}
	
	/**
	 * Takes the largest bucket the size exceeds, scanning down from 1000 MB; 7 MB (7340032 bytes)
	 * exceeds 5 MB but not 10, giving "> 5 mb", and anything up to 1 MB stays "< 1 mb". The 1024L
	 * factors keep the product in long.
	 */
	private String getTotalSizeString(long contentLength) {
		int[] megs = new int[]{1000, 500, 100, 50, 10, 5, 4, 3, 2, 1};
		String totalSizeString = "< 1 mb";
		for (int meg : megs) {
			if (contentLength > meg * 1024L * 1024L) {
				totalSizeString = "> " + meg + " mb";
				break;
			}
		}
		return totalSizeString;
	}
	
	/**
	 * Only file downloads supply a URL, so host and extension tracking run for files alone; a
	 * missing inner download leaves the size as no data.
	 */
	private void trackDownload(DownloadType downloadType, DownloadItem item) {
		Long contentLength = null;
		String url = null;

		switch (downloadType) {
		case FILE:
			FileDownloadItem fileDownloadItem = (FileDownloadItem) item;
			FileDownload fileDownload = fileDownloadItem.getFileDownload();
			if (fileDownload != null) {
				contentLength = fileDownload.getTotalSize();
				url = fileDownload.getFileUrl();
			}
			break;
		case TORRENT:
			TorrentDownloadItem torrentDownloadItem = (TorrentDownloadItem) item;
            TorrentDownload torrentDownload = torrentDownloadItem.getTorrentDownload();
            if (torrentDownload != null) {
            	contentLength = torrentDownload.getTotalSize();
            }
			break;
		default:
			break;
		}
		
		String totalSizeString= ((contentLength == null)
						? "downloaded file: no data"
						: "downloaded file: " + getTotalSizeString(contentLength));

		AnalyticsManager analyticsManager = new AnalyticsManager(context);
		analyticsManager.track("Downloaded file", "Downloaded files total", totalSizeString);
		if (downloadType == DownloadType.TORRENT) {
			analyticsManager.track("Downloaded file", "Downloaded torrents", "");
		}

		if (url != null) {
			String host = null;
			try {
				host = new URI(url).getHost();
			} catch (URISyntaxException e) {
				// host stays unknown
			}
			if (host != null) {
		        boolean isKnownHost = false;
		        // A host matches only when it ends with a dot plus the known source, so
		        // "a.example.com" matches "example.com" but "example.com" itself does not; the
		        // label drops the last dot segment, giving "example".
		        Iterator iterator = InstallSources.instance.getAll().iterator();
		        while (iterator.hasNext()) {
		        	String knownHost = (String) iterator.next();
		        	if (host.endsWith("." + knownHost)) {
						String label = knownHost.substring(0, knownHost.lastIndexOf('.'));
						analyticsManager.track("Downloaded file", label, "");
		        		isKnownHost = true;
		        		break;
		        	}
		        }
				// Unmatched hosts count as Other, and the raw host goes to the custom tracker.
				if (!isKnownHost) {
					analyticsManager.track("Downloaded file", "Other", "");
					CustomTracker.trackDownloadHost(context, host);
				}
			}
			String fileExt = FileUtils.fileExt(url);
			// An extension of one character or less is tracked as Other; otherwise its first
			// character is dropped.
			String urlFileExt = fileExt.length() > 1 ? fileExt.substring(1) : "Other";
			CustomTracker.trackDownloadExt(context, urlFileExt);
		}
	}
	
	public Notification goForeground() {
		Notification notification = null;
		DownloadsSnapshot downloadsSnapshot = DownloadFacade.getDownloadsSnapshot();
		// With no active downloads nothing changes and null is returned, so callers must handle
		// null.
		if (downloadsSnapshot.getActiveDownloads() != 0) {
			notification = buildNotification(true);
			foreground = true;
			DownloadFacade.addDownloadListener(
				new DownloadFacade.DownloadListenerImpl(
						getClass().getName(),
						new ProgressReadLevel[]{ProgressReadLevel.TASK_PROGRESS}));
		}
		return notification;
	}
	
	public void leaveForeground() {
		DownloadFacade.removeDownloadListener(getClass().getName());
		foreground = false;
	}
	
	public void sendItemProgressUpdated(DownloadType downloadType, DownloadItem item) {
		if (foreground) {
			Utils.showNotification(context, 1, buildNotification(false));
		}
	}
	
	public void sendItemStateChanged(DownloadType downloadType, final DownloadItem item) {
		if (foreground) {
			Utils.showNotification(context, 1, buildNotification(true));
		}
		
		if (item.isCompleted()) {
			boolean alerts = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alerts", false);
			if (alerts) {
				// With an activity visible, the message goes through a main-looper handler, sent
				// from a new thread, so the display runs on the main thread; otherwise a system
				// notification is posted.
				if (MainApplication.isActivityVisible()) {
					final Message message = new Message();
					final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (msg.arg1 == 1) {
								Utils.showDownloadCompleteMessage(context, Utils.obtainFileName(item, true, true));
							}
							return false;
						}
					});
					new Thread() {
						@Override
						public void run() {
							message.arg1 = 1;
							handler.sendMessage(message);
						}
					}.start();
				} else {
					String contentTitle = Utils.obtainFileName(item, true, true);
					String contentText = context.getResources().getString(R.string.msg_download_complete_text);
					Utils.showNotification(context, contentTitle, contentText);
				}
			}
			// Analytics errors are logged and swallowed so they cannot break the state-change
			// callback.
			try {
				trackDownload(downloadType, item);
			} catch (Exception e) {
				Logger.e("mg", "", e);
			}
		}
	}
	
	public void sendItemsListChanged(DownloadType downloadType) {
		if (foreground) {
			Utils.showNotification(context, 1, buildNotification(true));
		}
	}
}
