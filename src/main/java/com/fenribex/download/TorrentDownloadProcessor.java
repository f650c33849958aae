/*
 * Runs one torrent download item through the life of its native task and keeps the item's records
 * in step with it. newDownloadTask builds the task from a magnet link, from a local torrent file,
 * or from a remote torrent file first fetched into the torrents cache. The lifecycle callbacks
 * then update the item's TorrentDownload (speed, seeds, peers, state, local path) and its per-file
 * records, and notify listeners of each state change. Polling hooks at three rates read progress
 * from the task. readTaskInfo fills the item's file array once, so that array stays null until
 * then, and every file loop checks for null first.
 */
package com.fenribex.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fenribex.db.DbHelper;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;
import com.fenribex.util.WebUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class TorrentDownloadProcessor extends DownloadProcessor {

    private TorrentDownloadItem torrentDownloadItem;

    public TorrentDownloadProcessor(TorrentDownloadItem torrentDownloadItem) {
        this.torrentDownloadItem = torrentDownloadItem;
    }

    /**
     * Replaces all stored file rows for this download. Old rows are deleted first, so saving again
     * leaves no stale entries. Each file gets this download's id and its array index as its order
     * number, so files[2] is stored with order 2.
     */
    private void saveTorrentFiles(TorrentFileDownload[] files) {
        DbHelper.getInstance().deleteAllTorrentFiles(this.getId());
        for (int index = 0; index < files.length; ++index) {
            TorrentFileDownload file = files[index];
            file.setTorrentDownloadId(this.getId());
            file.setOrderNumber(index);
            DbHelper.getInstance().insertTorrentFile(file);
        }
    }

    @Override
    public long getId() {
        // File rows and notifications are keyed by the item's id, so the processor and its item
        // share one identity.
        return torrentDownloadItem.getItemId();
    }

    public TorrentDownloadItem getTorrentDownloadItem() {
        return torrentDownloadItem;
    }

    @Override
    public DownloadType getType() {
        return DownloadType.TORRENT;
    }

    @Override
    protected DownloadTask newDownloadTask() {
        // Stays null and is returned as null when a local torrent file is missing, a remote fetch
        // fails, or the file cannot be read. A magnet link always yields a task.
        DownloadTask downloadTask = null;
        TorrentDownload download = torrentDownloadItem.getTorrentDownload();
        String fileName = download.getTorrentUrl();

        boolean isMagnetLink = WebUtils.isMagnetLink(fileName);

        String downloadPath = download.getLocalPath();
        // A null local path falls back to the base downloads directory. mkdirs creates it and any
        // missing parents, and its result is not checked.
        if (downloadPath == null) {
            downloadPath = Storage.instance.getBaseDownloadsDirPath();
        }

        File downloadDir = new File(downloadPath);
        downloadDir.mkdirs();

        // Magnet links go to the task as-is under the "url" source key. Every other source must
        // become a readable torrent file first and uses the two-argument constructor.
        if (isMagnetLink) {
            downloadTask = new TorrentDownloadTask("url", fileName, downloadPath);
        } else {
            // A source counts as local when it starts with the file separator or is a file URL.
            // Anything else is treated as a remote URL.
            boolean isFilePath =
                fileName.startsWith(File.separator) || URLUtil.isFileUrl(fileName);

            if (isFilePath) {
                if (fileName.startsWith("file://")) {
                    fileName = fileName.substring(7);
                }
                File file = new File(fileName);
                // If the path does not exist as given, its URL-decoded form is tried, e.g. "%20"
                // becomes a space. The decoded form replaces fileName only when that file exists.
                if (!file.exists()) {
                    try {
                        String decoded = URLDecoder.decode(fileName, "UTF-8");
                        file = new File(decoded);
                        if (file.exists()) {
                            fileName = decoded;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // fileName will be preserved
                    }
                }
            } else {
                // A remote torrent is stored in the torrents cache under a name guessed from the
                // URL. If a file of that name already exists there, the existence check below
                // skips the download.
                String guessedName = URLUtil.guessFileName(fileName, null, null);
                File torrentsCacheDir = Storage.getTorrentsCacheDirectory();
                fileName = new File(torrentsCacheDir, guessedName).getAbsolutePath();
            }

            File file = new File(fileName);
            if (!file.exists()) {
                if (isFilePath) {
                    Logger.e("mg_download", "Local file " + fileName + " does not exist");
                    return downloadTask;
                } else {
                    // Fetches from the item's original torrent URL, not from the rewritten cache
                    // path now held in fileName.
                    boolean downloaded = TorrentFileDownloader.downloadFile(
                        torrentDownloadItem.getTorrentDownload().getTorrentUrl(), fileName
                    );
                    if (!downloaded) {
                        Logger.e("mg_download", "File " + fileName + " cannot be created");
                        return downloadTask;
                    }
                }
            }
            // Reached only once the file exists, whether it was found locally or just downloaded.
            // Only a readable file produces a task.
            if (!file.canRead()) {
                Logger.e("mg_download", "File " + fileName + " is not readable");
            } else {
                downloadTask = new TorrentDownloadTask(fileName, downloadPath);
            }
        }
        return downloadTask;
    }

    @Override
    public void onError() {
        // Zeroes the live counters and marks the download failed. The task's data and the task
        // itself are then freed before listeners are told. The null check covers a task that was
        // never created.
        super.onError();
        TorrentDownloadTask torrentDownloadTask = (TorrentDownloadTask)this.getDownloadTask();
        TorrentDownload download = torrentDownloadItem.getTorrentDownload();
        download.setSpeed(0);
        download.setSeeds(0);
        download.setPeers(0);
        download.setFailed();
        if (torrentDownloadTask != null) {
            torrentDownloadTask.destroyData();
            torrentDownloadTask.destroy();
        }
        onTaskStateChanged();
    }

    @Override
    protected void onTaskCompleted() {
        // Reads final progress without speed or history. It then builds the local path by
        // appending the task's file name to the directory string directly, e.g.
        // "/sdcard/Download/" + "movie" gives "/sdcard/Download/movie". If the directory is
        // invalid or the name empty, the local path is set to null.
        super.onTaskCompleted();
        TorrentDownloadTask task = (TorrentDownloadTask)getDownloadTask();
        task.readProgress(getTorrentDownloadItem().getTorrentDownload(), false, false);
        TorrentDownload download = torrentDownloadItem.getTorrentDownload();
        String localPath = null;
        String dir = download.getLocalPath();
        String fileName = task.readTaskFileName();
        if (Utils.isValidDownloadDir(dir) && !TextUtils.isEmpty(fileName)) {
            localPath = new StringBuilder(download.getLocalPath()).append(fileName).toString();
        }
        download.setSpeed(0);
        download.setSeeds(0);
        download.setPeers(0);
        download.setFinished(new Date());
        download.setLocalPath(localPath);
        download.setCompleted();
        TorrentFileDownload[] files = this.getTorrentDownloadItem().getTorrentFiles();
        if (files != null) {
            // Each file is marked fully downloaded by setting its byte count to its size. copy()
            // runs first, as in the polling path, and each file is then saved.
            for (TorrentFileDownload file: files) {
                file.copy();
                file.setBytesDownloaded(file.getSize());
                file.updateToDb();
            }
        }
        // Only destroy is called here, while the stop and error paths also call destroyData.
        task.destroy();
        onTaskStateChanged();
    }

    @Override
    protected void onTaskCreated() {
        // Saves the same fallback directory that newDownloadTask used, so the completion path
        // later builds its local path from it.
        super.onTaskCreated();
        TorrentDownload download = torrentDownloadItem.getTorrentDownload();
        if (download.getLocalPath() == null) {
            download.setLocalPath(Storage.instance.getBaseDownloadsDirPath());
            download.updateToDb();
        }
    }

    @Override
    protected void onTaskPaused() {
        // Zeroes the counters, sets the paused state and saves each file's current progress.
        super.onTaskPaused();
        TorrentDownload download = torrentDownloadItem.getTorrentDownload();
        download.setSpeed(0);
        download.setSeeds(0);
        download.setPeers(0);
        download.setPaused();
        TorrentFileDownload[] files = this.getTorrentDownloadItem().getTorrentFiles();
        if (files != null) {
            for (TorrentFileDownload file: files) {
                file.updateToDb();
            }
        }
        onTaskStateChanged();
    }

    public void onTaskProgressUpdated() {
        //passed on to notifyDownloadItemProgressUpdated, which DownloadManager's subclass overrides
        notifyDownloadItemProgressUpdated(torrentDownloadItem);
    }

    @Override
    protected void onTaskResumed() {
        // Resume and start both put the download into the running state and notify listeners.
        super.onTaskResumed();
        this.torrentDownloadItem.getTorrentDownload().setRunning();
        onTaskStateChanged();
    }

    @Override
    protected void onTaskStarted() {
        super.onTaskStarted();
        this.torrentDownloadItem.getTorrentDownload().setRunning();
        onTaskStateChanged();
    }

    public void onTaskStateChanged() {
        //passed on to notifyDownloadItemStateChanged, which DownloadManager's subclass overrides
        notifyDownloadItemStateChanged(torrentDownloadItem);
    }

    @Override
    protected void onTaskStopped() {
        // Zeroes the counters and saves the files, but sets no new download state here. The task
        // is cast without a null check, so a task must exist when this runs.
        super.onTaskStopped();

        TorrentDownloadTask task = (TorrentDownloadTask)getDownloadTask();
        TorrentDownload download = this.getTorrentDownloadItem().getTorrentDownload();
        download.setSpeed(0);
        download.setSeeds(0);
        download.setPeers(0);
        TorrentFileDownload[] files = this.getTorrentDownloadItem().getTorrentFiles();
        if (files != null) {
            for (TorrentFileDownload file: files) {
                file.updateToDb();
            }
        }
        task.destroyData();
        task.destroy();
        onTaskStateChanged();
    }

    public void onTorrentInfoChanged() {
        //passed on as a state change, so the lists show the new file list
        notifyDownloadItemStateChanged(torrentDownloadItem);
    }

    @Override
    protected void readFilesFrequentProgress() {
        // Does nothing until the file list is known. Each file is copied, then the download and
        // every file's byte count are read in one call. Listeners are notified once if any file
        // changed.
        TorrentDownloadTask task = (TorrentDownloadTask)getDownloadTask();
        TorrentFileDownload[] files = this.getTorrentDownloadItem().getTorrentFiles();
        if (files != null) {
            for (TorrentFileDownload file: files) {
                file.copy();
            }
            task.readTorrentProgress(
                    this.getTorrentDownloadItem().getTorrentDownload(),
                    files
            );
            boolean changed = false;
            for (TorrentFileDownload file: files) {
                if (file.isProgressChanged()) {
                    changed = true;
                    break;
                }
            }

            if (changed) {
                onTaskProgressUpdated();
            }
        }
    }

    @Override
    protected void readFrequentProgress() {
        // The fast poll skips speed and history. Listeners are notified only when the download
        // reports a change.
        TorrentDownloadTask task = (TorrentDownloadTask)getDownloadTask();
        TorrentDownload download = this.getTorrentDownloadItem().getTorrentDownload();
        task.readProgress(
                download, false, false
        );
        if (download.isProgressChanged()) {
            onTaskProgressUpdated();
        }
    }

    @Override
    protected void readMediumFrequencyProgress() {
        // The medium poll also reads speed and history. Seeds and peers are read on every poll
        // either way.
        TorrentDownloadTask task = (TorrentDownloadTask)getDownloadTask();
        TorrentDownload download = this.getTorrentDownloadItem().getTorrentDownload();
        task.readProgress(
                download, true, true
        );
        if (download.isProgressChanged()) {
            onTaskProgressUpdated();
        }
    }

    @Override
    protected void readTaskInfo() {
        // The file list is read only while the item has none. On success it is saved, stored on
        // the item, and announced as a state change. A failed read leaves it null, so the next
        // call tries again.
        TorrentDownloadTask task = (TorrentDownloadTask)getDownloadTask();
        if (this.getTorrentDownloadItem().getTorrentFiles() == null) {
            TorrentFileDownload[] files = task.readTorrentFiles();
            if (files != null) {
                saveTorrentFiles(files);
                this.getTorrentDownloadItem().setTorrentFiles(files);
                onTorrentInfoChanged();
                Logger.i("mg_download", "Torrent files have been read, " + files.length + " files");
            } else {
                Logger.i("mg_download", "No torrent files have been read");
            }
        }
    }
}
