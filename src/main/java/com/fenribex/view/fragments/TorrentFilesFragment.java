/*
 * Lists the files of one torrent, chosen through initInstance, and keeps their progress rows
 * current. A download listener, registered under this class name on attach and removed on detach,
 * forwards progress and state events for this torrent to updateListRow. That method redraws only
 * visible rows whose file progress changed, posting each redraw to the list, and does nothing
 * while a fling is in progress. The inflated root view is kept across view recreations, and the
 * torrent's id is saved and looked up again on restore.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.util.Logger;
import com.fenribex.view.adapters.TorrentFilesAdapter;
import com.mdm.R;

public class TorrentFilesFragment extends BaseFragment {

	/**
	 * False only while the list flings; updateListRow skips all work then.
	 */
	boolean scrollIdle;
	/**
	 * Must be set through initInstance before the view is created when there is no saved state,
	 * because onViewCreated reads it without a null check.
	 */
	TorrentDownloadItem torrentItem;
	/**
	 * Kept for the fragment's lifetime; its tag holds the file ListView.
	 */
	private View rootView;


	private void addListeners() {
		// The listener is keyed by this class name, the same key removeListeners uses to drop it.
		DownloadFacade.addDownloadListener(new DownloadFacade.DownloadListenerImpl(TorrentFilesFragment.class.getName(),new ProgressReadLevel[] { ProgressReadLevel.TASK_FILES_PROGRESS}) {

			// Counter and timestamp belong to this listener, so the throttle resets each time the
			// fragment is attached again.
			private long updateCount = 0;
			private long lastUpdateTime = 0;

			@Override
			public void onItemProgressUpdated(DownloadType type, DownloadItem item) {
				// Only events for this fragment's torrent count; with no torrent (not found on restore)
				// none do.
				if ((type == DownloadType.TORRENT) && (torrentItem != null) && (item.getItemId() == torrentItem.getItemId())) {
					if (updateCount++ % 1000 == 0) { // log only every 1000th update
						Logger.i("mg", TorrentsFragment.class.getName()+ ".onItemChanged()");
					}
					
					// Redraws at most about once per 777 ms: after an update at time t, an event
					// at t+500 is skipped and one at t+800 runs.
					if ((lastUpdateTime == 0) || (SystemClock.uptimeMillis() - lastUpdateTime > 777)) {
						lastUpdateTime = SystemClock.uptimeMillis();
						updateListRow(item);
					}
				}
			}

			@Override
			public void onItemStateChanged(DownloadType type, DownloadItem item) {
				// State changes are not throttled or filtered; updateListRow reads this fragment's
				// torrent rather than the item passed.
				updateListRow(item);
			}

			@Override
			public void onListChanged(DownloadType type) {
			}
		});
	}
	
	public static TorrentFilesFragment newInstance() {
		TorrentFilesFragment fragment = new TorrentFilesFragment();
		Bundle args = new Bundle();
		args.putInt(BaseFragment.ARG_SECTION_NUMBER, 7);
		fragment.setArguments(args);
		return fragment;
	}

	private synchronized void postUpdateToList(final ListView lv, final TorrentFilesAdapter adapter, final View view, final TorrentFileDownload item) {
		// The redraw runs later on the list's UI thread instead of inside the caller.
		lv.post(new Runnable() {

			@Override
			public void run() {
			    adapter.updateView(view, item);
			}
		});
	}
	private void removeListeners() {
		DownloadFacade.removeDownloadListener(TorrentFilesFragment.class.getName());
	}
	public void initInstance(TorrentDownloadItem torr) {
		torrentItem = torr;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Listening starts on attach, so events can arrive before the list has a view or adapter;
		// updateListRow checks for that.
		addListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once; later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_torrent_files, container, false);
			ListView lv = rootView.findViewById(R.id.torrent_files_list);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Idle and touch scrolling both count as idle; only a fling pauses updates.
					scrollIdle = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			});
			scrollIdle = true;
			// The list is kept in the tag so updateListRow can reach it without a lookup.
			rootView.setTag(lv);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			// A view can have only one parent, so the kept view is removed from its old container
			// before being returned again.
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		removeListeners();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only a fresh start binds here; after recreation restoreState binds from the saved id.
		if (savedInstanceState == null) {
			TextView tv = rootView.findViewById(R.id.torrent_name);
			tv.setText(torrentItem.getFileName());
			tv.setSelected(true);
			ListView lv = rootView.findViewById(R.id.torrent_files_list);
			lv.setAdapter(new TorrentFilesAdapter(mainActivity, torrentItem));
		}
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		if (savedInstanceState.containsKey("torrentDownloadItemId")) {
			long id = savedInstanceState.getLong("torrentDownloadItemId");
			// Needs rootView already inflated; if the id is no longer in the torrent array,
			// torrentItem stays null and the list stays unbound.
			this.torrentItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().get(id);
			if (torrentItem != null) {
				TextView tv = rootView.findViewById(R.id.torrent_name);
				tv.setText(torrentItem.getFileName());
				tv.setSelected(true);
				ListView lv = rootView.findViewById(R.id.torrent_files_list);
				lv.setAdapter(new TorrentFilesAdapter(mainActivity, torrentItem));
			}
		}
	}
	
	@Override
	protected void saveState(Bundle outState) {
		super.saveState(outState);
		// A torrent that restoreState did not find saves no id.
		if (torrentItem != null)
			outState.putLong("torrentDownloadItemId", torrentItem.getItemId());
	}
	
	/**
	 * Does nothing while flinging or without a torrent. Only visible rows whose file progress
	 * changed are redrawn, and a missing child view ends the loop.
	 */
	public void updateListRow(DownloadItem item) {
		if (scrollIdle && (rootView != null) && (torrentItem != null)) {
			// The tag set in onCreateView holds the ListView.
			ListView lv = (ListView) rootView.getTag();
			if (lv != null) {
				int first = lv.getFirstVisiblePosition();
				int last = lv.getLastVisiblePosition();
				TorrentFilesAdapter adapter = (TorrentFilesAdapter)lv.getAdapter();
				// Positions of visible rows index directly into the torrent's file array.
				TorrentFileDownload[] items = torrentItem.getTorrentFiles();
				if (items != null) {
					for (int i = first; i <= last; i++) {
						if (items[i].isProgressChanged()) {
							// Child views are counted from the first visible row: with first
							// position 10, position 12 is child 2.
							View view = lv.getChildAt(i - lv.getFirstVisiblePosition());
							
							if (view == null) {
								break;
							} else {
								postUpdateToList(lv, adapter, view, items[i]);
							}
						}
					}
				}
			}
		}
	}
}
