package com.fenribex.files;

import java.util.List;

/**
 * The result of one DirScanner run: the folders and the files of a directory, each list sorted.
 */
public class DirContent {

    private final List<FileItem> dirs;
    private final List<FileItem> files;

    public DirContent(List<FileItem> dirs, List<FileItem> files) {
        this.dirs = dirs;
        this.files = files;
    }

    public List<FileItem> getDirs() {
        return dirs;
    }

    public List<FileItem> getFiles() {
        return files;
    }
}
