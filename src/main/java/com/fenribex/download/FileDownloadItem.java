/*
 * Wraps one stored file download for the download lists. The id, name, path and status come from
 * the wrapped FileDownload through DownloadItem. The URL is that download's file URL, and the type
 * is always FILE.
 */
package com.fenribex.download;

import com.fenribex.download.core.DownloadProgress;
import com.fenribex.download.core.FileDownload;

/**
 * A file download of the list. User name and password are kept in memory only.
 */
public class FileDownloadItem extends DownloadItem {

	/**
	 * The same object DbHelper writes. DownloadController reads its live figures from here for
	 * snapshots.
	 */
	private final FileDownload fileDownload;
	/**
	 * DbHelper's file download row has no column for these, so an item rebuilt from the database
	 * starts with both null.
	 */
	private String userName;
	private String password;

	public FileDownloadItem(FileDownload fileDownload) {
		this.fileDownload = fileDownload;
	}

	public FileDownload getFileDownload() {
		return fileDownload;
	}

	@Override
	protected DownloadProgress getDownloadProgress() {
		return fileDownload;
	}

	@Override
	public DownloadType getType() {
		return DownloadType.FILE;
	}

	@Override
	public String getFileUrl() {
		return fileDownload.getFileUrl();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
