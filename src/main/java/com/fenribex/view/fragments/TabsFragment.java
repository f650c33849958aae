package com.fenribex.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mdm.R;

/**
 * The tabs screen: one row per open browser tab, the current one checked. Tapping a row shows
 * that tab, its close button closes it; both go through MainActivity's tab calls. Tabs are kept
 * packed at the front by FragmentsHelper, so a row's position is its tab number.
 */
public class TabsFragment extends BaseFragment {
    public static final String ARG_CURRENT_TAB_NUMBER = "TabsFragment.ARG_CURRENT_TAB_NUMBER";

    private View rootView;

    /**
     * Section 8 has the browser's colour and title, no banner and no web view of its own.
     */
    public static TabsFragment newInstance(int currentTab) {
        TabsFragment fragment = new TabsFragment();
        Bundle args = new Bundle();
        args.putInt(BaseFragment.ARG_SECTION_NUMBER, 8);
        args.putInt(ARG_CURRENT_TAB_NUMBER, currentTab);
        fragment.setArguments(args);
        return fragment;
    }

    public int getCurrentTabNumber() {
        return getArguments().getInt(ARG_CURRENT_TAB_NUMBER);
    }

    public void setCurrentTabNumber(int tabNumber) {
        getArguments().putInt(ARG_CURRENT_TAB_NUMBER, tabNumber);
    }

    /**
     * The view is kept across onCreateView calls; the rows are rebuilt each time, because tabs
     * may have opened or closed while the screen was not shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
            ListView list = rootView.findViewById(R.id.tabs_list);
            list.setAdapter(new TabsAdapter());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showTab(position);
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        refreshTabsList();
        return rootView;
    }

    final void refreshTabsList() {
        ListView list = rootView.findViewById(R.id.tabs_list);
        ((TabsAdapter) list.getAdapter()).notifyDataSetChanged();
        list.setItemChecked(getCurrentTabNumber(), true);
    }

    final void showTab(int tabNumber) {
        if (mainActivity != null) {
            mainActivity.showBrowserTab(tabNumber);
        }
    }

    /**
     * The screen stays; the tab FragmentsHelper makes current after the close is checked. Closing
     * the last tab leaves a new empty one.
     */
    final void closeTab(int tabNumber) {
        if (mainActivity != null) {
            setCurrentTabNumber(mainActivity.closeBrowserTab(tabNumber));
            refreshTabsList();
        }
    }

    /**
     * Back returns to the current tab.
     */
    @Override
    public boolean back() {
        showTab(getCurrentTabNumber());
        return true;
    }

    /**
     * A tab showing a page is titled by the page (its title, else its URL); a tab on its start
     * page, or one never shown, by the start page's title.
     */
    private String getTabTitle(BrowserFragment tab) {
        String title = (tab != null && tab.canGoHome()) ? tab.getCustomTitle() : "";
        return title.isEmpty() ? getString(R.string.title_section_start_page) : title;
    }

    class TabsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mainActivity == null ? 0 : mainActivity.getBrowserTabsCount();
        }

        @Override
        public BrowserFragment getItem(int position) {
            return mainActivity == null ? null : mainActivity.getBrowserTab(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.tabs_item, parent, false);
            }
            ((TextView) row.findViewById(R.id.tab_title)).setText(getTabTitle(getItem(position)));
            row.findViewById(R.id.tab_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTab(position);
                }
            });
            return row;
        }
    }
}
