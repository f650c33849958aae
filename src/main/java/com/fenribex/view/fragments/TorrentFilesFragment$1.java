package com.fenribex.view.fragments;

import android.view.View;

import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.view.adapters.TorrentFilesAdapter;

/**
 * Posted by postUpdateToList; holds one row view and its file so the adapter can redraw just that
 * row on the UI thread.
 */
class TorrentFilesFragment$1 implements Runnable {
	private final View view1;
	private final TorrentFileDownload item1;
	private final TorrentFilesAdapter adapter1;

	TorrentFilesFragment$1(TorrentFilesFragment fragment, TorrentFilesAdapter adapter, View view, TorrentFileDownload item) {
		this.view1 = view;
		this.item1 = item;
		this.adapter1 = adapter;
	}

	@Override
	public void run() {
	    adapter1.updateView(view1, item1);
	}
};
