package com.fenribex.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.util.Logger;

/**
 * Keeps the downloads going. Created at process start, it loads the stored downloads (unfinished
 * ones come back ready and start again) and wakes the workers. While any download is active it
 * stays in the foreground with the progress notification (id 1, which the notification manager
 * keeps reposting); it leaves the foreground when none is.
 */
public class DownloadService extends Service {

	private static final int NOTIFICATION_ID = 1;

	private static volatile boolean running;

	private final IBinder binder = new Binder();
	private boolean foreground;

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		Logger.i("mg", "DownloadService created");
		DownloadFacade.loadAllExistingDownloads();
		DownloadFacade.addDownloadListener(new DownloadFacade.DownloadListenerImpl(getClass().getName()) {
			@Override
			public void onItemStateChanged(DownloadType type, DownloadItem item) {
				updateForeground();
			}

			@Override
			public void onListChanged(DownloadType type) {
				updateForeground();
			}
		});
		DownloadFacade.runThreads();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		DownloadFacade.removeDownloadListener(getClass().getName());
		synchronized (this) {
			if (foreground) {
				DownloadFacade.getDownloadNotificationManager().leaveForeground();
				foreground = false;
			}
		}
		running = false;
		Logger.i("mg", "DownloadService destroyed");
		super.onDestroy();
	}

	/**
	 * Called from the main thread and from the download workers.
	 */
	private synchronized void updateForeground() {
		DownloadNotificationManager notificationManager = DownloadFacade.getDownloadNotificationManager();
		boolean active = DownloadFacade.getDownloadsSnapshot().getActiveDownloads() > 0;
		if (active && !foreground) {
			Notification notification = notificationManager.goForeground();
			if (notification != null) {
				startForeground(NOTIFICATION_ID, notification);
				foreground = true;
			}
		} else if (!active && foreground) {
			notificationManager.leaveForeground();
			stopForeground(true);
			foreground = false;
		}
	}
}
