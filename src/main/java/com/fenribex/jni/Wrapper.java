/*
 * Declares the native download and torrent engine calls, which work on opaque long handles.
 * createOptions returns an options handle that setOptionI and setOptionS fill and createTask
 * takes; task handles are then started, paused, resumed, stopped, queried and destroyed through
 * the other calls. The Java side keeps no handle state, so the destroy calls are the only release
 * shown.
 */
package com.fenribex.jni;

public class Wrapper {
    public static native int DLNTASKSTATECREATED();

    public static native int DLNTASKSTATEFINISHED();

    public static native int DLNTASKSTATEPAUSED();

    public static native int DLNTASKSTATERUNNING();

    public static native long createOptions();

    public static native long createTask(long options);

    public static native long destroyOptions(long options);

    public static native long destroyTask(long task);

    public static native long destroyTaskData(long task);

    public static native String getTaskFileName(long task);

    public static native long getTaskInfoItemsCount(long infoSnapshot);

    public static native long getTaskInfoSnapshot(long task);

    /**
     * Results go into the caller-supplied array, which the caller sizes.
     */
    public static native long getTaskProgress(long task, long[] values, boolean readSpeed);

    public static native long getTaskState(long task);

    public static native void getTaskThreads(long task, long[] threads);

    public static native long getTorrentFilesNames(long infoSnapshot, byte[] buffer, IntRef length);

    public static native long getTorrentFilesProgress(long infoSnapshot, long[] progress);

    public static native long getTorrentFilesSizes(long infoSnapshot, long[] sizes);

    public static native long getTorrentSeedsPeers(long task, long[] seedsPeers);

    public static native boolean isError(long code);

    public static native long pauseTask(long task);

    public static native long resumeTask(long task);

    public static native long setOptionI(long options, String name, long value);

    public static native long setOptionS(long options, String name, String value);

    public static native long startTask(long task);

    public static native long stopTask(long task);

    public static native long waitForTask(long task);

    static {
        // Runs when the class is first initialized, before any native call; a missing library
        // throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("openssl");
        System.loadLibrary("curl");
        System.loadLibrary("rasterbar_torrent");
        System.loadLibrary("dln");
        System.loadLibrary("wrapper");
    }
}
