/*
 * Builds the ongoing downloads notification from a snapshot of active count, bytes, speed and
 * percent. The constructor only stores values, and build turns them into a tap action that opens
 * the main screen on file or torrent downloads, a title, a text line and a progress bar. The shown
 * time comes from one timestamp shared by all instances, which callers reset through
 * renewTimestamp.
 */
package com.fenribex.download.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.fenribex.MainActivity;
import com.fenribex.download.DownloadType;
import com.fenribex.util.Utils;
import com.mdm.R;

import java.util.Calendar;

public class ActionBarNotification {
	private int activeCount;
	private DownloadType downloadType;
	private long downloaded;
	private long total;
	private long speed;
	private int progress;
	/**
	 * Static, so a fresh instance built for each update keeps showing the same time until someone
	 * renews it.
	 */
	private static long timestamp;

	public ActionBarNotification(int activeCount,
			DownloadType downloadType, long downloaded, long total, long speed,
			int progress) {
		this.activeCount = activeCount;
		this.downloadType = downloadType;
		this.downloaded = downloaded;
		this.total = total;
		this.speed = speed;
		this.progress = progress;
	}

	public Notification build(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		if (downloadType != null) {
			switch (downloadType) {
			case FILE:
				intent.setAction("fenribex.intent.action.OPEN_FILE_DOWNLOADS");
				break;
			case TORRENT:
				intent.setAction("fenribex.intent.action.OPEN_TORRENT_DOWNLOADS");
				break;
			default:
				break;
			}
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Resources resources = context.getResources();
		
		// A zero or negative total means the size is unknown, so the text drops the total and
		// shows only bytes and speed, or nothing before any bytes arrive.
		boolean isUnknownTotal = total <= 0;
		String speedString = Utils.formatSpeed(speed);
		String downloadedString = Utils.formatProgress(context, downloaded, progress, isUnknownTotal);
		
		String contentTitle = resources.getString(R.string.msg_download_notification_title, activeCount);
		
		String notificationText;
		if (isUnknownTotal) {
			if (downloaded > 0) {
				notificationText = resources.getString(R.string.msg_download_notification_text, downloadedString, speedString);
			} else {
				notificationText = "";
			}
		} else {
			notificationText = resources.getString(R.string.msg_download_notification_text_of, downloadedString, Utils.formatSize(context, total), speedString);
		}

		// Zero means no time was set yet, so the first build uses now.
		if (timestamp == 0) {
			renewTimestamp();
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(contentTitle)
				.setContentText(notificationText)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		// time shown on the notification
		notificationBuilder.setWhen(timestamp);

		if (activeCount > 0) {
			// With zero speed the bar is indeterminate; a maximum of 100 makes progress a
			// percentage.
			notificationBuilder.setProgress(100, progress, speed == 0);
		}

		return notificationBuilder.build();
	}

	public void renewTimestamp() {
		timestamp = Calendar.getInstance().getTimeInMillis();
	}
}
