package com.fenribex.download;

/**
 * What a listener wants read from running downloads. DownloadProcessor counts holders per level
 * by ordinal.
 */
public enum ProgressReadLevel {
	// bytes, total and speed (and threads or seeds)
	TASK_PROGRESS,
	// the torrent's file list
	TASK_INFO,
	// per-file bytes of a torrent
	TASK_FILES_PROGRESS
}
