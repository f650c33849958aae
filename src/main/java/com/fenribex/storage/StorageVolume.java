package com.fenribex.storage;

/**
 * One storage volume found by StorageScanner. rootPath is where the volume is mounted and
 * availablePath the part of it the app may write to; when the two differ (a secondary card where
 * only the app's own folder is writable) the volume is restricted.
 */
public class StorageVolume {

    private final int index;
    private final String rootPath;
    private final String availablePath;
    private boolean sdCard;

    public StorageVolume(int index, String rootPath, String availablePath) {
        this.index = index;
        this.rootPath = rootPath;
        this.availablePath = availablePath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getAvailablePath() {
        return availablePath;
    }

    public boolean isRootPathAvailable() {
        return rootPath.equals(availablePath);
    }

    public boolean isSdCard() {
        return sdCard;
    }

    public void setSdCard(boolean sdCard) {
        this.sdCard = sdCard;
    }

    @Override
    public String toString() {
        return "StorageVolume[" + index + ", root=" + rootPath + ", available=" + availablePath
                + ", sdCard=" + sdCard + "]";
    }
}
