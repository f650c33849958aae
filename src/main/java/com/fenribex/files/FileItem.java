package com.fenribex.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenribex.storage.Storage;
import com.fenribex.util.FileUtils;

import java.io.File;
import java.util.Date;

/**
 * One row of the file browser: a file or folder. It travels in saved state as its absolute path;
 * a null file (the adapter's up row) travels as null.
 */
public class FileItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new FileItemCreator();

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    FileItem(Parcel source) {
        String path = source.readString();
        this.file = (path == null) ? null : new File(path);
    }

    public File getFile() {
        return file;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * The text after the last dot of the name, without the dot; "" when the name has no dot.
     */
    public String getExtension() {
        return FileUtils.getExtension(file.getName());
    }

    /**
     * A storage root is shown by its whole path (its last segment alone, such as "0", says
     * nothing); any other file by its name.
     */
    public String getFileName() {
        String path = file.getAbsolutePath();
        return Storage.instance.isRootStoragePath(path) ? path : file.getName();
    }

    public Date getLastModifiedDate() {
        return new Date(file.lastModified());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file == null ? null : file.getAbsolutePath());
    }
}
