package com.fenribex.download.core;

import com.fenribex.db.DbHelper;

/**
 * A stored file download: the URL, the MIME type and file name known when it was queued, and
 * the connections the engine uses while it runs.
 */
public class FileDownload extends DownloadProgress {

	private String fileUrl;
	private String mimeType;
	private volatile long threads;

	private long copiedThreads;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getThreads() {
		return threads;
	}

	public void setThreads(long threads) {
		this.threads = threads;
	}

	@Override
	public void copy(boolean readSpeed, boolean readHistory) {
		super.copy(readSpeed, readHistory);
		copiedThreads = threads;
	}

	/**
	 * Bytes and total are always compared, the speed with readSpeed and the threads with
	 * readHistory.
	 */
	public boolean isProgressChanged(boolean readSpeed, boolean readHistory) {
		return isProgressChanged(readSpeed) || (readHistory && threads != copiedThreads);
	}

	@Override
	public synchronized void updateToDb() {
		DbHelper.getInstance().updateFileDownload(this);
	}
}
