/*
 * Shows the list of file downloads and keeps it current from download events. A listener is
 * registered in onAttach under this class's name and removed in onDetach; it reacts to FILE
 * downloads only. A list change redraws the whole adapter, while a progress or state change
 * redraws only the matching row when it is visible. Both kinds of update go through
 * postUpdateToList, which posts the work to the list view, and both are dropped while the list is
 * flinging. The root view and its ListView, kept as the view's tag, are built once and reused when
 * the view is recreated.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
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
import com.fenribex.util.UIUtils;
import com.fenribex.view.adapters.ActiveDownloadsAdapter;
import com.fenribex.view.adapters.DownloadItemsHolder;
import com.fenribex.view.dialogs.AddDownloadLinkDialog;
import com.mdm.R;

public class ActiveDownloadsFragment extends BaseFragment {
    private View rootView;
    /**
     * False only while the list is in SCROLL_STATE_FLING; updateList and updateListRow drop their
     * updates while it is false, so rows are not redrawn mid-fling.
     */
    boolean scrollIdle;
    
    public ActiveDownloadsFragment() {
    }
    
    private void addListeners() {
        // The listener's id is this class name, which removeListeners passes back to unregister
        // it; it asks for TASK_PROGRESS level events.
        DownloadFacade.DownloadListenerImpl listener = new DownloadFacade.DownloadListenerImpl(ActiveDownloadsFragment.class.getName(), new ProgressReadLevel[] {
                ProgressReadLevel.TASK_PROGRESS }) {
            // Counts both progress and state callbacks, so every 1000th call of the two combined
            // writes one log line.
            private long progressCount = 0;
            private long listChangeCount = 0;
            // One timestamp is shared by all items, so once any row refreshes, progress for every
            // other item is ignored for the next 777 ms of uptime.
            private long lastUpdateTime = 0;
            
            @Override
            public void onItemProgressUpdated(DownloadType downloadType,
                    DownloadItem item) {
                if (downloadType == DownloadType.FILE) {
                    if (progressCount++ % 1000 == 0) Logger.i("mg", ActiveDownloadsFragment.class.getName() + ".onItemProgressUpdated()");
                    // throttle row refreshes
                    if ((lastUpdateTime == 0) || (SystemClock.uptimeMillis() - lastUpdateTime > 777)) {
                        // Example: progress at uptime 1000, 1500 and 1800 ms refreshes only at
                        // 1000 and 1800, since 1500 - 1000 = 500 is not above 777.
                        lastUpdateTime = SystemClock.uptimeMillis();
                        updateListRow(item);
                    }
                }
            }
            
            @Override
            public void onItemStateChanged(DownloadType downloadType,
                    DownloadItem item) {
                if (downloadType == DownloadType.FILE) {
                    if (progressCount++ % 1000 == 0) 
                        Logger.i("mg", ActiveDownloadsFragment.class.getName() + ".onItemStateChanged()");
                    // State changes are not throttled, so each one redraws its row at once.
                    updateListRow(item);
                }
            }
            
            @Override
            public void onListChanged(DownloadType downloadType) {
                if (downloadType == DownloadType.FILE) {
                    if (listChangeCount++ % 1000 == 0)
                        Logger.i("mg", ActiveDownloadsFragment.class.getName() + ".onListChanged()");
                    updateList();
                }
            }

        };
        DownloadFacade.addDownloadListener(listener);
    }
    
    /**
     * Stores section number 3 in the arguments, which BaseFragment.onAttach reports to the main
     * activity, so create the fragment through this factory rather than the bare constructor.
     */
    public static ActiveDownloadsFragment newInstance() {
        ActiveDownloadsFragment fragment = new ActiveDownloadsFragment();
        Bundle args = new Bundle();
        args.putInt(BaseFragment.ARG_SECTION_NUMBER, 3);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Work is posted to the list so the adapter is touched only on the UI thread, whatever thread
     * the download callbacks arrive on. A full update redraws the whole data set; a row update
     * passes the row's current child view and its adapter index.
     */
    private synchronized void postUpdateToList(final ListView list, final ActiveDownloadsAdapter adapter, final boolean fullUpdate, final View itemView, final int itemIndex) {
        if (fullUpdate) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            list.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateValues(itemView, itemIndex);
                }
            });
        }
    }
    
    private void removeListeners() {
        DownloadFacade.removeDownloadListener(ActiveDownloadsFragment.class.getName());
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering on attach and removing on detach limits events to the time mainActivity is
        // set.
        addListeners();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflates only once; later calls return the cached view with its adapter and scroll
        // listener intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_active_downloads,
                    container, false);
            ListView listView = rootView.findViewById(R.id.active_downloads_list);
            ActiveDownloadsAdapter adapter = new ActiveDownloadsAdapter(mainActivity,
                    new DownloadItemsHolder(DownloadFacade.getFilesArray()));
            listView.setAdapter(adapter);
            
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    scrollIdle = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {}
            });
            // Starts as idle so updates flow before any scroll event has arrived.
            scrollIdle = true;
            
            FloatingActionButton fab = rootView.findViewById(R.id.fab);
            UIUtils.fixFabMargins(mainActivity, fab);
            fab.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AddDownloadLinkDialog.newInstance().showDialog(mainActivity);
                }
            });
            // The ListView stored as the tag is how updateList and updateListRow reach it.
            rootView.setTag(listView);
        } else {
            // detach the cached view from its old parent before reusing it
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because mainActivity is cleared in onDetach.
        if (mainActivity != null)
            RateAppEventListener.instance.checkAndShow(mainActivity, DownloadType.FILE);
    }

    public void updateList() {
        // Both a built view and an idle scroll state are required; updates arriving before
        // onCreateView or during a fling are dropped, not queued.
        if (scrollIdle && (rootView != null)) {
            ListView list = (ListView) rootView.getTag();
            if (list != null) 
                postUpdateToList(list, (ActiveDownloadsAdapter) list.getAdapter(), true, null, -1);
        }
    }
    
    public void updateListRow(DownloadItem item) {
        if (scrollIdle && (rootView != null)) {
            ListView list = (ListView) rootView.getTag();
            if (list != null) {
                int firstVisibleItem = list.getFirstVisiblePosition();
                int lastVisibleItem = list.getLastVisiblePosition();
                ActiveDownloadsAdapter adapter = (ActiveDownloadsAdapter)list.getAdapter();
                int itemIndex = adapter.getItemIndex(item); 
                // Only rows on screen have a child view to redraw; rows off screen get current
                // values when the list binds them as they scroll into view.
                if ((itemIndex >= firstVisibleItem) && 
                        (itemIndex <= lastVisibleItem)) {
                    // Children are counted from the first visible position: with positions 5 to 9
                    // visible, item 7 is child 2.
                    View itemView = list.getChildAt(itemIndex - firstVisibleItem);
                    if (itemView != null) {
                        postUpdateToList(list, adapter, false, itemView, itemIndex);
                    }
                }
            }
        }
    }
}
