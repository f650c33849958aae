/*
 * Shows the file browser as section 5, with a floating button that opens a folder-creation dialog
 * for the directory being shown. The base class calls initFAB to wire the button and updateFAB to
 * show or hide it, and it supplies the current directory the click handler reads.
 */
package com.fenribex.view.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListAdapter;

import com.fenribex.view.dialogs.CreateFolderDialog;
import com.mdm.R;

import java.io.File;

public class FileListFragment extends FileBrowserFragment {

	private FloatingActionButton floatingButton;
	
	public static FileListFragment newInstance() {
		FileListFragment fragment = new FileListFragment();
		Bundle args = new Bundle();
		// Section 5 is the number FragmentsHelper maps to the file-list title, color and page.
		args.putInt(BaseFragment.ARG_SECTION_NUMBER, 5);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ListAdapter getListAdapter() {
		return new FileBrowserListAdapter(this, false);
	}

	@Override
	protected void initFAB(View rootView) {
		this.floatingButton = rootView.findViewById(R.id.fab);
		// The button starts hidden and becomes visible only once updateFAB is called with true.
		this.floatingButton.setVisibility(View.GONE);
		
		this.floatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File currentDir  = getCurrentDir();
				
				// With no current directory the click does nothing, so no dialog gets an empty
				// path.
				if (currentDir != null) {
					CreateFolderDialog.newInstance(currentDir.getAbsolutePath()).showDialog(mainActivity);
				}
			}
		});
	}

	@Override
	protected void updateFAB(boolean isEnabled) {
		this.floatingButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
	}
}
