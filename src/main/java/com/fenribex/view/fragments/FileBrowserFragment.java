/*
 * Browses the file system one directory at a time, scanning each directory with a DirScanner and
 * showing the result in a list. changeDir saves the scroll spot of the current directory, cancels
 * the old scan and starts a new one. The scanner reports to DirectoryContentHandler, which fills
 * the adapter, updates the path label and the FAB, and restores any saved scroll spot for the new
 * directory. Subclasses supply the adapter and the FAB behavior. The nested FileBrowserListAdapter
 * turns taps into going up, opening a directory or file, or choosing the base downloads folder.
 * Saved state keeps the directory and the listed items.
 */
package com.fenribex.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.files.DirContent;
import com.fenribex.files.DirScanner;
import com.fenribex.files.FileItem;
import com.fenribex.storage.Storage;
import com.fenribex.util.SystemUtils;
import com.fenribex.view.adapters.BaseFilesAdapter;
import com.mdm.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FileBrowserFragment extends BaseFragment {

    /**
     * rootView and listView are built once and reused; the tag of rootView is this same ListView.
     */
    View rootView;
    ListView listView;
    File currentDir;
    private DirScanner dirScanner;
    private boolean listDirs = true;
    private boolean listFiles = true;
    /**
     * Keyed by absolute directory path; they hold the first visible position and that row's pixel
     * offset from the list's top padding, as Integer values.
     */
    Map scrollPositions = new HashMap();
    Map scrollOffsets = new HashMap();
    
    static class DirectoryContentHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the fragment from being collected;
         * handleMessage skips its work once it is gone.
         */
        private final WeakReference fragmentRef;
        
        DirectoryContentHandler(FileBrowserFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message code 100 carries a DirContent in obj; other codes are ignored.
            case 100:
                FileBrowserFragment fragment = (FileBrowserFragment) fragmentRef.get();
                if (fragment != null) {
                    DirContent dirContent = (DirContent)msg.obj;
                    if (fragment.rootView != null) {
                        TextView currentDirView = fragment.rootView.
                                findViewById(R.id.files_current_dir);
                        currentDirView.setText(fragment.getCurrentDirPath());
                        currentDirView.setSelected(true);
                        
                        ListView list = (ListView) fragment.rootView.getTag();
                        BaseFilesAdapter adapter = (BaseFilesAdapter)list.getAdapter();
                        ArrayList<FileItem> values = new ArrayList<FileItem>();
                        // Directories come first, then files, each in the order DirContent gives
                        // them.
                        values.addAll(dirContent.getDirs());
                        values.addAll(dirContent.getFiles());
                        // The second argument asks for an up-directory row, shown only when the
                        // directory is not the roots list and has a parent.
                        adapter.setValues(values, !DirScanner.isListOfRoots(fragment.currentDir) &&
                                ((fragment.currentDir.getParentFile() != null)));
                        adapter.notifyDataSetChanged();
                        
                        boolean isListOfRoots  = DirScanner.isListOfRoots(fragment.currentDir);
                        // The FAB gets true only for a real, writable directory; for the roots
                        // list it gets false.
                        fragment.updateFAB(! (isListOfRoots || !fragment.currentDir.canWrite()));
                        
                        String currentDirPath = fragment.currentDir.getAbsolutePath();
                        
                        // Restores the spot saved when this directory was last left, so returning
                        // to a folder shows the rows that were on screen before.
                        if (fragment.scrollPositions.containsKey(currentDirPath) && 
                            fragment.scrollOffsets.containsKey(currentDirPath)) {
                            int position = (Integer) fragment.scrollPositions.get(currentDirPath);
                            int offset = (Integer) fragment.scrollOffsets.get(currentDirPath);
                            fragment.listView.setSelectionFromTop(position, offset);
                        }
                    }
                }
                break;
            }
        }
    }
    
    final String getCurrentDirPath() {
        // The roots pseudo-directory shows the localized storage title instead of a path; a null
        // directory gives an empty string.
        return DirScanner.isListOfRoots(currentDir)?mainActivity.getString(R.string.file_browser_storage_title) :
            (currentDir == null? "": currentDir.getPath());
    }
    
    private DirScanner newDirScanner() {
        DirectoryContentHandler handler = new DirectoryContentHandler(this);
        boolean onlyWritable = false;
        // Exact class-name match, so only DirectoryChooserFragment itself, not a subclass of it,
        // scans writable directories only.
        if (this.getClass().getName().equals(DirectoryChooserFragment.class.getName()))
            onlyWritable = true;
        
        DirScanner scanner = new DirScanner(currentDir, handler, onlyWritable);
        // The flags are read when the scanner is created, so setListDirs and setListFiles take
        // effect at the next changeDir.
        scanner.setListDirs(listDirs);
        scanner.setListFiles(listFiles);
        
        return scanner;
    }
    
    @Override
    public boolean back() {
        return this.up();
    }
    
    protected void changeDir(File newDir) {
        // A null directory does nothing; the scroll spot is saved only when both the list and a
        // previous directory exist.
        if (newDir != null) {
            if (listView != null) {
                if (currentDir != null) {
                    int firstItem = listView.getFirstVisiblePosition();
            
                    View v = listView.getChildAt(0);
                    // Example: a first child with its top at -22 px under 8 px of padding gives an
                    // offset of -30, which setSelectionFromTop later uses to place that row 30 px
                    // above the padding edge again.
                    int offset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                    scrollPositions.put(currentDir.getAbsolutePath(), firstItem);
                    scrollOffsets.put(currentDir.getAbsolutePath(), offset);
                }
            }
            
            currentDir = newDir;
            // The old scan is cancelled before the new scanner replaces it.
            if (dirScanner != null) {
                dirScanner.cancel();
            }
            dirScanner = newDirScanner();
            dirScanner.start();
        }
    }
    
    protected File getCurrentDir() {
        return this.currentDir;
    }
    
    protected abstract ListAdapter getListAdapter();
    
    protected abstract void initFAB(View view);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_files, container,
                    false);
            listView = rootView.findViewById(R.id.files_list);

            ListAdapter adapter = getListAdapter();
            listView.setAdapter(adapter);
            
            initFAB(rootView);
            rootView.setTag(listView);
        } else {
            // detach the cached view from its old parent before reusing it
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        
        // init current dir from base dir if current dir not defined
        if (currentDir == null) {
            // Falls back to the base downloads directory on first creation or after
            // resetCurrentDir has cleared it.
            currentDir = Storage.instance.getBaseDownloadsDir(true);
        }
        
        // Runs on every view creation, including reuse, so the directory is rescanned each time
        // the view is shown.
        changeDir(currentDir);
        
        return rootView;
    }

    public void openDir(File dir) {
        // Directories that no longer exist are ignored.
        if (dir.exists()) {
            changeDir(dir);
        }
    }
    
    protected void resetCurrentDir() {
        this.currentDir = null;
    }
    
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // This runs after onCreateView has already started a scan, so rootView exists here.
        // Changing to the saved directory cancels that scan and starts one of its own.
        if (savedInstanceState.containsKey("rootDir"))
            changeDir(new File(savedInstanceState.getString("rootDir")));
        
        // rootView is set by this point, and the saved path is shown at once rather than after the
        // scan reports.
        TextView currentDirView = rootView.findViewById(R.id.files_current_dir);
        currentDirView.setText(this.currentDir == null ? "" : this.currentDir.getPath());
        currentDirView.setSelected(true);

        // Saved items fill the list immediately; the new scan replaces them when it reports.
        if (savedInstanceState.containsKey("files")) {
            ArrayList<FileItem> files = savedInstanceState.<FileItem>getParcelableArrayList("files");
            ListView list = (ListView) rootView.getTag();
            BaseFilesAdapter adapter = (BaseFilesAdapter)list.getAdapter();
            adapter.setValues(files,
                    this.currentDir != null &&
                    !DirScanner.isListOfRoots(this.currentDir) &&
                    ((this.currentDir.getParentFile() != null)));
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        
        if (currentDir != null)
            outState.putString("rootDir", currentDir.getAbsolutePath());
        
        outState.putBoolean("listDirs", listDirs);
        outState.putBoolean("listFiles", listFiles);

        // Items are saved only when the view exists; they are copied from the adapter into a
        // parcelable list.
        if (rootView != null) {
            ListView list = (ListView) rootView.getTag();
            if (list != null) {
                BaseFilesAdapter adapter = (BaseFilesAdapter) list.getAdapter();
                List<FileItem> files = new ArrayList<FileItem>();
                files.addAll(adapter.getValues());
                outState.putParcelableArrayList("files", (ArrayList<? extends Parcelable>) files);
            }
        }
    }
    
    public void setListDirs(boolean listDirs) {
        this.listDirs = listDirs;
    }
    
    public void setListFiles(boolean listFiles) {
        this.listFiles = listFiles;
    }
    
    protected boolean up() {
        if (currentDir != null) {
            // At a storage root, going up leads to the list of roots rather than the root's
            // parent; with no directory or no parent it returns false, so back() reports the press
            // as not handled.
            if (Storage.instance.isRootStoragePath(currentDir.getAbsolutePath())) {
                changeDir(DirScanner.getListOfRootsDir());
                return true;
            } else if (currentDir.getParentFile() != null) {
                changeDir(currentDir.getParentFile());
                return true;
            }
        }
        return false;
    }
    
    protected abstract void updateFAB(boolean canWrite);

    public static class FileBrowserListAdapter extends BaseFilesAdapter {
        
        private FileBrowserFragment owner;
        
        protected FileBrowserListAdapter(FileBrowserFragment owner, boolean showSelectButton) {
            // A true showSelectButton gives each row a select button.
            super(owner.getActivity(), showSelectButton);
            this.owner = owner;
        }
    

        @Override
        protected boolean isItemSelected(FileItem item) {
            File baseDownloadsDir = Storage.instance.getBaseDownloadsDir();
            // Marks the row whose file equals the current base downloads directory.
            return (baseDownloadsDir != null) ? baseDownloadsDir.equals(item.getFile()) : false;
        }
    

        @Override
        protected void openItem(FileItem item) {
            // The up row is recognized by identity; items whose file is null or no longer exists
            // are ignored.
            if (item == this.upDirItem) {
                owner.up();
            } else if (item.getFile() != null && item.getFile().exists()) {
                if (item.isDirectory()) {
                    owner.changeDir(item.getFile());
                } else {
                    // open file
                    SystemUtils.openFile(owner.getActivity(), item.getFile());
                }
            }
        }
    

        @Override
        protected void selectItem(FileItem item) {
            // Settings is shown whether or not the new base directory is accepted; only on success
            // is the change tracked and the files list fragment, if present, told to reset its
            // current directory.
            if (Storage.instance.setBaseDownloadsDir(item.getFile())) {
                new AnalyticsManager(owner.mainActivity).track("UI Event",
                        "Default download folder CHANGED", "");
                owner.mainActivity.getFragmentsHelper().showSettingsFragment(owner.getFragmentManager());
                FileListFragment filesListFragment = owner.mainActivity.getFragmentsHelper().getFilesListFragment();
                if (filesListFragment != null) filesListFragment.resetCurrentDir();
            } else {
                owner.mainActivity.getFragmentsHelper().showSettingsFragment(owner.getFragmentManager());
            }
        }
    }
}
