/*
 * File browser variant for picking a directory. It scans directories only, shows a select button
 * on each row and has no floating action button. FileBrowserFragment also restricts the scan to
 * writable directories for this exact class.
 */
package com.fenribex.view.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

public class DirectoryChooserFragment extends FileBrowserFragment {
    
    public DirectoryChooserFragment() {
        super();
        setListFiles(false);
    }
    
    public static DirectoryChooserFragment newInstance () {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putInt(BaseFragment.ARG_SECTION_NUMBER, 9);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ListAdapter getListAdapter() {
        return new FileBrowserListAdapter(this, true);
    }

    @Override
    protected void initFAB(View view) {
        // no fab needed in dir chooser
    }

    @Override
    protected void updateFAB(boolean canWrite) {
        // no fab needed in dir chooser
    }
    
}
