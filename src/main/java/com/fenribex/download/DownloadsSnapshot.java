package com.fenribex.download;

/**
 * Figures summed over the active downloads at one moment. The top type is that of the first
 * active download, null when none is active. A total of -1 means at least one size is unknown.
 */
public class DownloadsSnapshot {
	private final int activeDownloads;
	private final DownloadType topDownloadType;
	private final long downloaded;
	private final long total;
	private final long speed;

	public DownloadsSnapshot(int activeDownloads, DownloadType topDownloadType, long downloaded, long total, long speed) {
		this.activeDownloads = activeDownloads;
		this.topDownloadType = topDownloadType;
		this.downloaded = downloaded;
		this.total = total;
		this.speed = speed;
	}

	public int getActiveDownloads() {
		return activeDownloads;
	}

	public DownloadType getTopDownloadType() {
		return topDownloadType;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * Bytes per second.
	 */
	public long getSpeed() {
		return speed;
	}
}
