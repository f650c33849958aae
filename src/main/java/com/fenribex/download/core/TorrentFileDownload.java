/*
 * Holds one torrent file's stored row together with its live size and byte count. copy() takes a
 * snapshot of those two figures, and isProgressChanged() compares the live values with that
 * snapshot, so a caller can tell whether anything moved before saving through updateToDb. The
 * snapshot stays as it is until the next copy().
 */
package com.fenribex.download.core;

import com.fenribex.db.DbHelper;
import com.fenribex.util.Utils;

/**
 * One file of a torrent, stored with its torrent's id and its place in the engine's file list
 * (orderNumber), which is how per-file progress is matched to it.
 */
public class TorrentFileDownload {

	private Long id;
	private long torrentDownloadId;
	private int orderNumber;
	private String fileName;
	/**
	 * Volatile so values set on one thread are seen by the thread that copies or reads them.
	 */
	private volatile Long size;
	private volatile Long bytesDownloaded;

	private Long copiedSize;
	private Long copiedBytesDownloaded;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getTorrentDownloadId() {
		return torrentDownloadId;
	}

	public void setTorrentDownloadId(long torrentDownloadId) {
		this.torrentDownloadId = torrentDownloadId;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public void setBytesDownloaded(Long bytesDownloaded) {
		this.bytesDownloaded = bytesDownloaded;
	}

	/**
	 * Percent done, 0 to 100.
	 */
	public int getProgress() {
		return Utils.getDownloadProgress(bytesDownloaded, size);
	}

	public void copy() {
		copiedSize = size;
		copiedBytesDownloaded = bytesDownloaded;
	}

	public boolean isProgressChanged() {
		// Compared through DownloadProgress.equal rather than ==, because == on Long objects
		// compares identity, not value.
		return !DownloadProgress.equal(size, copiedSize) || !DownloadProgress.equal(bytesDownloaded, copiedBytesDownloaded);
	}

	public void updateToDb() {
		DbHelper.getInstance().updateTorrentFile(this);
	}
}
