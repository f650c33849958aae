package com.fenribex.storage;

/**
 * One dev_mount line of vold.conf / vold.fstab: "dev_mount <label> <mount_point> <part>
 * <sysfs_path...>". StorageScanner passes the label (second field) and the mount point (third
 * field, cut at its first colon); only the mount point is read. Two entries with the same mount
 * point are one.
 */
public class VoldMountPoint {

    private final String path;

    public VoldMountPoint(String label, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof VoldMountPoint) && path.equals(((VoldMountPoint) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
