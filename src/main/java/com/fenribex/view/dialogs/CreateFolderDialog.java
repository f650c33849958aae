/*
 * Collects a name in the dialog's text field, creates that folder with one File.mkdir call under
 * parentPath, and on success reopens parentPath in the file list before closing. parentPath comes
 * from newInstance, is written into the dialog's arguments by setupArgs and is read back from a
 * saved state in onCreate. folderName is bound only once setupViewContent has run, and
 * onButton2Clicked relies on that.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenribex.MainActivity;
import com.fenribex.util.Logger;
import com.fenribex.view.fragments.FileListFragment;
import com.mdm.R;

import java.io.File;

/**
 * Asks a folder name and creates that folder in the directory the file list shows, then rescans
 * the list. Button1 cancels, button2 creates; an empty name or a failure keeps the dialog open.
 */
public class CreateFolderDialog extends CustomDialog {

    private String parentPath;
    private EditText folderName;

    public CreateFolderDialog() {
        super(R.layout.dialog_create_folder);
        setTitleResource(R.string.title_create_folder);
        setButton1TextResource(R.string.btn_cancel);
        setButton2TextResource(R.string.btn_create);
    }

    /**
     * Runs the public constructor first, so the layout, title and button texts are set before
     * parentPath.
     */
    private CreateFolderDialog(String parentPath) {
        this();
        this.parentPath = parentPath;
    }

    public static CreateFolderDialog newInstance(String parentPath) {
        return new CreateFolderDialog(parentPath);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a saved value under "parentPath", the value given to newInstance stays.
        if (savedInstanceState != null && savedInstanceState.containsKey("parentPath")) {
            parentPath = savedInstanceState.getString("parentPath");
        }
    }


    @Override
    protected void onButton2Clicked() {
        String name = folderName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_enter_folder_name), Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(parentPath, name);
        // mkdir makes one level only. It returns false, for instance when the folder already
        // exists or its parent is missing, and then the toast below shows and the dialog stays
        // open.
        if (folder.mkdir()) {
            Logger.i("mg", "Folder created: " + folder.getAbsolutePath());
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                FileListFragment fileListFragment = mainActivity.getFragmentsHelper().getFilesListFragment();
                if (fileListFragment != null) {
                    // Reopening the parent directory rescans it, so the new folder appears in the
                    // list.
                    fileListFragment.openDir(new File(parentPath));
                }
            }
            closeDialog();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_cannot_create_folder), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void setupArgs(Bundle args) {
        super.setupArgs(args);
        args.putString("parentPath", parentPath);
    }


    @Override
    protected void setupViewContent(View view) {
        super.setupViewContent(view);
        folderName = view.findViewById(R.id.dialog_folder_name);
    }
}
