package com.fenribex.files;

import android.os.Handler;

import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one directory on its own thread and posts the result to the handler as a Message with
 * what == 100 and a DirContent in obj. The filesystem root "/" stands for the list of storage
 * roots: scanning it lists the roots of the storage volumes instead of its real content.
 */
public class DirScanner {

    private static final int MSG_DIR_CONTENT = 100;

    private static final File LIST_OF_ROOTS_DIR = new File("/");

    private static final Comparator<FileItem> BY_NAME = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            return lhs.getFile().getName().compareToIgnoreCase(rhs.getFile().getName());
        }
    };

    private final File dir;
    private final Handler handler;
    private final boolean onlyWritable;
    private boolean listDirs = true;
    private boolean listFiles = true;
    private volatile boolean cancelled = false;

    public DirScanner(File dir, Handler handler, boolean onlyWritable) {
        this.dir = dir;
        this.handler = handler;
        this.onlyWritable = onlyWritable;
    }

    public static boolean isListOfRoots(File dir) {
        return LIST_OF_ROOTS_DIR.equals(dir);
    }

    public static File getListOfRootsDir() {
        return LIST_OF_ROOTS_DIR;
    }

    public void setListDirs(boolean listDirs) {
        this.listDirs = listDirs;
    }

    public void setListFiles(boolean listFiles) {
        this.listFiles = listFiles;
    }

    /**
     * A cancelled scanner posts nothing.
     */
    public void cancel() {
        cancelled = true;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DirContent content = scan();
                if (!cancelled) {
                    handler.sendMessage(handler.obtainMessage(MSG_DIR_CONTENT, content));
                }
            }
        }, "DirScanner").start();
    }

    private DirContent scan() {
        List<FileItem> dirs = new ArrayList<FileItem>();
        List<FileItem> files = new ArrayList<FileItem>();
        if (isListOfRoots(dir)) {
            // The roots keep the order of the storage volumes, the primary one first.
            for (Object root : Storage.instance.getListOfRootDirs()) {
                File rootDir = (File) root;
                if (listDirs && isListed(rootDir)) {
                    dirs.add(new FileItem(rootDir));
                }
            }
        } else {
            File[] entries = dir.listFiles();
            if (entries == null) {
                Logger.i("dir_scanner", "Cannot list " + dir);
            } else {
                for (File entry : entries) {
                    if (cancelled) {
                        break;
                    }
                    if (!isListed(entry)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        if (listDirs) {
                            dirs.add(new FileItem(entry));
                        }
                    } else if (listFiles) {
                        files.add(new FileItem(entry));
                    }
                }
            }
            Collections.sort(dirs, BY_NAME);
            Collections.sort(files, BY_NAME);
        }
        return new DirContent(dirs, files);
    }

    /**
     * With onlyWritable, an entry is listed when it is writable, or when it lies on the way to the
     * writable part of a restricted volume (for example the Android/data folders of a secondary
     * card, whose app folder is the only writable place).
     */
    private boolean isListed(File file) {
        if (!onlyWritable) {
            return true;
        }
        String path = file.getAbsolutePath();
        return file.canWrite() || (Storage.instance.isOnRestrictedVolume(path)
                && Storage.instance.isEnabledToSelect(path));
    }
}
