package com.fenribex.download.core;

import com.fenribex.util.Utils;

import java.util.Date;

/**
 * The stored row that file and torrent downloads share, with the live figures the engine
 * reports. A status change is written to the database at once, so after a restart each download
 * is found as it was left. copy() keeps the figures before a read, and isProgressChanged tells
 * whether the read changed them.
 */
public abstract class DownloadProgress {

	public enum DownloadStatus {
		READY, QUEUED, CREATED, RUNNING, PAUSED, COMPLETED, FAILED, CANCELLED
	}

	private Long id;
	private DownloadStatus status = DownloadStatus.READY;
	private String fileName;
	private String localPath;
	private Date added;
	private Date finished;
	private volatile Long totalSize;
	private volatile Long bytesDownloaded;
	private volatile long speed;

	private Long copiedTotalSize;
	private Long copiedBytesDownloaded;
	private long copiedSpeed;

	/**
	 * Writes the row with every stored field.
	 */
	public abstract void updateToDb();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public synchronized DownloadStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status as read from the database, without writing it back.
	 */
	public synchronized void setStatus(DownloadStatus status) {
		this.status = status;
	}

	/**
	 * The status and its write are one step, so a worker's write can't store a status that the
	 * main thread has already replaced.
	 */
	private synchronized void changeStatus(DownloadStatus status) {
		setStatus(status);
		updateToDb();
	}

	/**
	 * Ready becomes queued in one step, so one caller only can claim the download.
	 */
	public boolean checkReadyAndMarkQueued() {
		synchronized (this) {
			if (status != DownloadStatus.READY) {
				return false;
			}
			status = DownloadStatus.QUEUED;
		}
		updateToDb();
		return true;
	}

	public boolean isReady() {
		return getStatus() == DownloadStatus.READY;
	}

	public boolean isQueued() {
		return getStatus() == DownloadStatus.QUEUED;
	}

	public boolean isCreated() {
		return getStatus() == DownloadStatus.CREATED;
	}

	public boolean isRunning() {
		return getStatus() == DownloadStatus.RUNNING;
	}

	public boolean isPaused() {
		return getStatus() == DownloadStatus.PAUSED;
	}

	public boolean isCompleted() {
		return getStatus() == DownloadStatus.COMPLETED;
	}

	public boolean isFailed() {
		return getStatus() == DownloadStatus.FAILED;
	}

	public boolean isCancelled() {
		return getStatus() == DownloadStatus.CANCELLED;
	}

	public void setReady() {
		changeStatus(DownloadStatus.READY);
	}

	public void setRunning() {
		changeStatus(DownloadStatus.RUNNING);
	}

	public void setPaused() {
		changeStatus(DownloadStatus.PAUSED);
	}

	public void setCompleted() {
		changeStatus(DownloadStatus.COMPLETED);
	}

	public void setFailed() {
		changeStatus(DownloadStatus.FAILED);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The download directory (ending with a separator) until the download completes, then the
	 * downloaded file or folder.
	 */
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Date getAdded() {
		return added;
	}

	public void setAdded(Date added) {
		this.added = added;
	}

	public Date getFinished() {
		return finished;
	}

	public void setFinished(Date finished) {
		this.finished = finished;
	}

	/**
	 * Bytes; -1 when the size is unknown.
	 */
	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public Long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public void setBytesDownloaded(Long bytesDownloaded) {
		this.bytesDownloaded = bytesDownloaded;
	}

	/**
	 * Bytes per second.
	 */
	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * Percent done, 0 to 100.
	 */
	public int getProgress() {
		return Utils.getDownloadProgress(bytesDownloaded, totalSize);
	}

	/**
	 * Keeps every figure, whatever the read that follows will change.
	 */
	public void copy(boolean readSpeed, boolean readHistory) {
		copiedTotalSize = totalSize;
		copiedBytesDownloaded = bytesDownloaded;
		copiedSpeed = speed;
	}

	protected boolean isProgressChanged(boolean readSpeed) {
		return !equal(totalSize, copiedTotalSize)
				|| !equal(bytesDownloaded, copiedBytesDownloaded)
				|| (readSpeed && speed != copiedSpeed);
	}

	static boolean equal(Long a, Long b) {
		return a == null ? b == null : a.equals(b);
	}
}
