package com.fenribex.view.fragments;

import android.view.View;

import com.fenribex.view.dialogs.CreateFolderDialog;

import java.io.File;

class FileListFragment$1 implements View.OnClickListener {
	
	 FileListFragment$1(FileListFragment fragment) {
		this.fragment = fragment;
	}
	
	private FileListFragment fragment;
	@Override
	public void onClick(View v) {
		File currentDir  = fragment.getCurrentDir();
		
		// With no current directory the click does nothing, so no dialog is opened without a
		// target path.
		if (currentDir != null) {
			CreateFolderDialog.newInstance(currentDir.getAbsolutePath()).showDialog(fragment.activity);
		}
	}
};
