package com.fenribex.download;

import com.fenribex.download.core.DownloadProgress;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;

/**
 * A torrent download of the list, with its files once the engine has listed them (null until
 * then).
 */
public class TorrentDownloadItem extends DownloadItem {

	private final TorrentDownload torrentDownload;
	private volatile TorrentFileDownload[] torrentFiles;

	public TorrentDownloadItem(TorrentDownload torrentDownload) {
		this.torrentDownload = torrentDownload;
	}

	public TorrentDownload getTorrentDownload() {
		return torrentDownload;
	}

	@Override
	protected DownloadProgress getDownloadProgress() {
		return torrentDownload;
	}

	@Override
	public DownloadType getType() {
		return DownloadType.TORRENT;
	}

	/**
	 * The magnet link, .torrent URL or local .torrent path.
	 */
	@Override
	public String getFileUrl() {
		return torrentDownload.getTorrentUrl();
	}

	public TorrentFileDownload[] getTorrentFiles() {
		return torrentFiles;
	}

	public void setTorrentFiles(TorrentFileDownload[] torrentFiles) {
		this.torrentFiles = torrentFiles;
	}
}
