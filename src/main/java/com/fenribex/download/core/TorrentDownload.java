package com.fenribex.download.core;

import com.fenribex.db.DbHelper;

/**
 * A stored torrent download. The source is a magnet link, a .torrent URL or a local .torrent
 * path; seeds and peers are live figures.
 */
public class TorrentDownload extends DownloadProgress {

	private String torrentUrl;
	private volatile long seeds;
	private volatile long peers;

	private long copiedSeeds;
	private long copiedPeers;

	public String getTorrentUrl() {
		return torrentUrl;
	}

	public void setTorrentUrl(String torrentUrl) {
		this.torrentUrl = torrentUrl;
	}

	public long getSeeds() {
		return seeds;
	}

	public void setSeeds(long seeds) {
		this.seeds = seeds;
	}

	public void setPeers(long peers) {
		this.peers = peers;
	}

	@Override
	public void copy(boolean readSpeed, boolean readHistory) {
		super.copy(readSpeed, readHistory);
		copiedSeeds = seeds;
		copiedPeers = peers;
	}

	/**
	 * Every figure is compared: a torrent read always takes seeds and peers.
	 */
	public boolean isProgressChanged() {
		return isProgressChanged(true) || seeds != copiedSeeds || peers != copiedPeers;
	}

	@Override
	public synchronized void updateToDb() {
		DbHelper.getInstance().updateTorrentDownload(this);
	}
}
