/*
 * Shows the torrent downloads in a list and keeps it current from download events. On attach it
 * registers a listener with DownloadFacade keyed by the class name, and on detach it removes the
 * listener by that same key. Torrent events refresh either one visible row or the whole list, and
 * both paths go through postUpdateToList, which posts the work to the list view's queue. The root
 * view is inflated once and reused. Its tag holds the ListView that the update methods read, and
 * updatesEnabled, cleared while the list flings, gates every update.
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

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.util.Logger;
import com.fenribex.view.adapters.DownloadItemsHolder;
import com.fenribex.view.adapters.TorrentsAdapter;
import com.mdm.R;

public class TorrentsFragment extends BaseFragment 
{
	private View rootView;
	/**
	 * Set to false during a fling and to true when the view is first built. While it is false,
	 * updateList and updateListRow drop events instead of queueing them.
	 */
	boolean updatesEnabled;
	// ========================================================================

	public TorrentsFragment()
	{ }
	// ========================================================================

	private void addListeners()
	{
		// The class name is the key that removeListeners passes back. The listener asks for both
		// task progress and task info.
		DownloadFacade.addDownloadListener(new DownloadFacade.DownloadListenerImpl(TorrentsFragment.class.getName(), new ProgressReadLevel[] {ProgressReadLevel.TASK_PROGRESS, ProgressReadLevel.TASK_INFO}) {
			
			// Counts onListChanged calls, used only to log the first call and every 1000th after
			// it.
			private long listChangeCount;
			// Shared by the state-change and progress callbacks, so their combined calls drive the
			// logging.
			private long progressCount;

			// Uptime of the last row refresh caused by progress; 0 means none has happened yet.
			private long lastProgressUpdateTime;
			
			@Override
			public void onItemStateChanged(DownloadType type, DownloadItem info) 
			{
				if (type == DownloadType.TORRENT)
				{
					// Post-increment means counts 0, 1000, 2000 and so on log, so the very first
					// event is logged.
					if (progressCount++ % 1000 == 0)
					{
						Logger.i("mg", TorrentsFragment.class.getName() + ".onItemStateChanged()");
					}
					updateListRow(info);
				}
			}
			
			@Override
			public void onItemProgressUpdated(DownloadType type, DownloadItem info) 
			{
				if (type == DownloadType.TORRENT)
				{
					if (progressCount++ % 1000 == 0)
					{
						Logger.i("mg", TorrentsFragment.class.getName() + ".onItemProgressUpdated()");
					}
					// Progress refreshes are throttled to one per 777 ms. With a last refresh at
					// 10000, an event at 10500 is skipped and one at 10778 refreshes. Skipped
					// events are not replayed, and state changes bypass the throttle.
					if (lastProgressUpdateTime == 0 || (SystemClock.uptimeMillis() - lastProgressUpdateTime) > 777)
					{
						lastProgressUpdateTime = SystemClock.uptimeMillis();
						updateListRow(info);
					}
				}
			}
			
			@Override
			public void onListChanged(DownloadType type) 
			{
				if (type == DownloadType.TORRENT)
				{
					if (listChangeCount++ % 1000 == 0)
					{
						Logger.i("mg", TorrentsFragment.class.getName() + ".onListChanged()");
					}
					// A list change redraws every row through notifyDataSetChanged rather than a
					// single row.
					updateList();
				}
			}
		});
	}
	// ------------------------------------------------------------------------

	/**
	 * Returns a new instance of this fragment for section number 4.
	 */
	public static TorrentsFragment newInstance()
	{
		TorrentsFragment fragment = new TorrentsFragment();
		
		Bundle args = new Bundle();
		// Every fragment built here carries section number 4 in its arguments under BaseFragment's
		// key.
		args.putInt(BaseFragment.ARG_SECTION_NUMBER, 4);
		fragment.setArguments(args);

		return fragment;
	}
	// ------------------------------------------------------------------------

	// Refreshes the whole list when all is true, otherwise only the given row.
	private synchronized void postUpdateToList(ListView listView, final TorrentsAdapter adapter, boolean all, final View view, final int position)
	{
		if (all)
		{
			listView.post(new Runnable() {
				
				@Override
				public void run() 
				{
					adapter.notifyDataSetChanged();
				}
			});
		}
		else
		{
			listView.post(new Runnable() {
				
				@Override
				public void run() 
				{
					adapter.updateView(view, position);
				}
			});
		}
	}
	// ------------------------------------------------------------------------

	private void removeListeners()
	{
		DownloadFacade.removeDownloadListener (TorrentsFragment.class.getName());
	}
	// ------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

		// Paired with removeListeners in onDetach, so the listener is registered only while
		// attached.
		addListeners();
	}
	// ------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Keeping rootView lets the list and its adapter survive view re-creation. On reuse the
		// view is first removed from its old parent, because a view with a parent cannot be added
		// to another one.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_torrents, container, false);

			final ListView listView = rootView.findViewById(R.id.torrents_list);

			// The adapter wraps the torrent array fetched once here from DownloadFacade.
			listView.setAdapter(new TorrentsAdapter(mainActivity, new DownloadItemsHolder(DownloadFacade.getTorrentsArray())));

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				private TorrentsFragment fragment;
				
				{
					fragment =TorrentsFragment.this;
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					// Only SCROLL_STATE_FLING stops updates; touch scrolling and idle keep them
					// on.
					fragment.updatesEnabled = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING;
				}
			});

			updatesEnabled = true;
			// The tag lets updateList and updateListRow find the ListView without a view lookup.
			rootView.setTag(listView);
		}
		else
		{
	        ViewGroup parent = (ViewGroup) rootView.getParent();
	        if (parent != null) 
	        {
	            parent.removeView(rootView);
	        }			
		}
		return rootView;
	}
	// ------------------------------------------------------------------------

	@Override
	public void onDetach() 
	{
		super.onDetach();
		
		removeListeners();
	}
	// ------------------------------------------------------------------------
	
	@Override
	public void onResume() {
		super.onResume();
		if (mainActivity != null) {
			RateAppEventListener.instance.checkAndShow(mainActivity, DownloadType.TORRENT);
		}
	}

	public void updateList()
	{
		// Events are dropped while flinging or before onCreateView has built the view.
		if (!updatesEnabled || rootView == null)
		{
			return;
		}

		ListView listView =   (ListView)rootView.getTag();
		if (listView != null)
		{
			postUpdateToList(listView, (TorrentsAdapter)listView.getAdapter(), true, null, -1);
		}
	}
	// ------------------------------------------------------------------------

	public void updateListRow(DownloadItem info)
	{
		if (!updatesEnabled || rootView == null)
		{
			return;
		}

		ListView listView =   (ListView)rootView.getTag();
		if (listView != null)
		{
			int firstVisible = listView.getFirstVisiblePosition();
			int lastVisible = listView.getLastVisiblePosition();
			TorrentsAdapter adapter = ((TorrentsAdapter)listView.getAdapter());
			// A position outside the visible range, including any negative value, is ignored by
			// the check below.
			int position = adapter.getItemIndex(info);

			// only rows currently on screen are refreshed
			if (position >= firstVisible && position <= lastVisible)
			{
				// Child indexes count from the first visible row. With the first visible row at 12
				// and the item at position 15, child 3 is updated.
				View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
				if (v != null)
				{
					postUpdateToList(listView, adapter, false, v, position);
				}
			}
		}
	}
	// ========================================================================
}
