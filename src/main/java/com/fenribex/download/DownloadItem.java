package com.fenribex.download;

import com.fenribex.download.core.DownloadProgress;
import com.fenribex.util.Utils;

/**
 * An entry of the download lists. Its id is the stored row's id, and its status is the stored
 * status of the download, shared by the main thread and the worker running it.
 */
public abstract class DownloadItem {

	protected abstract DownloadProgress getDownloadProgress();

	public abstract DownloadType getType();

	public abstract String getFileUrl();

	public long getItemId() {
		return getDownloadProgress().getId();
	}

	public String getFileName() {
		return getDownloadProgress().getFileName();
	}

	public String getLocalPath() {
		return getDownloadProgress().getLocalPath();
	}

	/**
	 * The host the download comes from.
	 */
	public String getDownloadSite() {
		return Utils.getDomainFromUrl(getFileUrl());
	}

	public DownloadProgress.DownloadStatus getDownloadStatus() {
		return getDownloadProgress().getStatus();
	}

	public boolean checkReadyAndMarkQueued() {
		return getDownloadProgress().checkReadyAndMarkQueued();
	}

	public boolean isReady() {
		return getDownloadProgress().isReady();
	}

	public boolean isRunning() {
		return getDownloadProgress().isRunning();
	}

	public boolean isPaused() {
		return getDownloadProgress().isPaused();
	}

	public boolean isCompleted() {
		return getDownloadProgress().isCompleted();
	}

	public boolean isFailed() {
		return getDownloadProgress().isFailed();
	}

	public boolean isCancelled() {
		return getDownloadProgress().isCancelled();
	}

	public void setPaused() {
		getDownloadProgress().setPaused();
	}

	void setReady() {
		getDownloadProgress().setReady();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + getItemId() + ", status=" + getDownloadStatus()
				+ ", url=" + getFileUrl() + ", fileName=" + getFileName() + "]";
	}
}
