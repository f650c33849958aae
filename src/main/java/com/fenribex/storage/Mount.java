package com.fenribex.storage;

/**
 * One line of /proc/mounts as StorageScanner reads it: device, mount path, filesystem type and
 * whether it is mounted read-only. Two lines with the same four values are one mount.
 */
public class Mount {

    private final String device;
    private final String path;
    private final String type;
    private final boolean readOnly;

    public Mount(String device, String path, String type, boolean readOnly) {
        this.device = device;
        this.path = path;
        this.type = type;
        this.readOnly = readOnly;
    }

    public String getDevice() {
        return device;
    }

    public String getPath() {
        return path;
    }

    /**
     * A card is mounted read-write with one of the filesystem types cards are formatted with
     * (StorageScanner.fileSystemTypes).
     */
    public boolean checkCommonSdCardAttributes() {
        return !readOnly && StorageScanner.fileSystemTypes.contains(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Mount)) {
            return false;
        }
        Mount other = (Mount) o;
        return readOnly == other.readOnly && device.equals(other.device) && path.equals(other.path)
                && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return ((device.hashCode() * 31 + path.hashCode()) * 31 + type.hashCode()) * 31
                + (readOnly ? 1 : 0);
    }
}
