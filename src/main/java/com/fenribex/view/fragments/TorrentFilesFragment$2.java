package com.fenribex.view.fragments;

import android.widget.AbsListView;

class TorrentFilesFragment$2 implements AbsListView.OnScrollListener {
	
	private TorrentFilesFragment fragment;
	
	TorrentFilesFragment$2(TorrentFilesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Row updates pause only during a fling; idle and touch scrolling keep them on.
		fragment.scrollIdle = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);
	}
};
