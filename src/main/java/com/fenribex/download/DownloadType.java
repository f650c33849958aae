/*
 * Tells file downloads from torrent downloads; processors are found by type and item id.
 */
package com.fenribex.download;

public enum DownloadType {
	FILE, TORRENT
}
