/*
 * Wraps a native torrent task and reads torrent-specific data from it into TorrentDownload and
 * TorrentFileDownload objects. Overall progress comes with seed and peer counts. Per-file names,
 * sizes and byte counts come from an info snapshot whose id comes from readTaskInfoSnapshot and is
 * passed to each per-file read. Those reads fill arrays taken from Buffers, then copy the values
 * into the file objects in index order. Every native status is checked with isError. On error the
 * message is logged and the objects keep their earlier values.
 */
package com.fenribex.download;

import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.jni.Buffers;
import com.fenribex.jni.IntRef;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

/**
 * The class is responsible for torrent downloads.
 *
 */
public class TorrentDownloadTask extends DownloadTask {

    private void readFilesNames(long snapshotId, TorrentFileDownload[] files) {
        byte[] namesBuffer = Buffers.getInstance().getByteArrayBuffer();
        IntRef usedBufLength = new IntRef();
        // The native call fills one byte buffer with the names and reports a length through
        // usedBufLength.
        long status = this.readTorrentFilesNames(snapshotId, namesBuffer, usedBufLength);
        if (!isError(status)) {
            int lastNamePos = 0;
            int i = 0;
            // Stops after one name per file or at the end of the buffer, whichever comes first.
            // Each name is read at lastNamePos using the reported length, and the position then
            // moves on by that same length.
            while ((i < files.length) && (lastNamePos < namesBuffer.length)) {
                String name = Utils.getStringFromBytesBuffer(
                        namesBuffer, lastNamePos, usedBufLength.getValue()
                );
                files[i].setFileName(name);
                lastNamePos += usedBufLength.getValue();
                ++i;
            }
        } else {
            Logger.e("mg_wrapper", "Cannot read torrent files names");
        }
    }

    private void readFilesSizes(long snapshotId, TorrentFileDownload[] files) {
        long[] sizes = Buffers.getInstance().getLongArrayBuffer();
        // Only the first files.length entries are zeroed, so any file the native call does not
        // write reads as size 0. The buffer must be at least that long.
        for (int i = 0; i < files.length; ++i) {
            sizes[i] = 0;
        }
        long status = this.readTorrentFilesSizes(snapshotId, sizes);
        if (!isError(status)) {
            for (int i = 0; i < files.length; ++i) {
                files[i].setSize(sizes[i]);
            }
        } else {
            Logger.e("mg_wrapper", "Cannot read torrent files sizes");
        }
    }

    private void readSeedsAndPeers(TorrentDownload download) {
        long[] values = Buffers.getInstance().getLongArrayBuffer();
        // Index 0 holds the seed count and index 1 the peer count. Both start at 0 before the
        // native call.
        values[0] = 0;
        values[1] = 0;
        long status = this.readTorrentSeedsPeers(values);
        if (!isError(status)) {
            download.setSeeds(values[0]);
            download.setPeers(values[1]);
        } else {
            Logger.e("mg_wrapper", "Cannot read seeds and peers count");
        }
    }

    private void readTorrentFilesProgress(long snapshotId, TorrentFileDownload[] files) {
        long[] downloaded = Buffers.getInstance().getLongArrayBuffer();
        // Same zero-then-fill pattern as the size read, but filling each file's downloaded byte
        // count.
        for (int i = 0; i < files.length; ++i) {
            downloaded[i] = 0;
        }
        long status = this.readTorrentFilesProgress(snapshotId, downloaded);
        if (!isError(status)) {
            for (int i = 0; i < files.length; ++i) {
                files[i].setBytesDownloaded(downloaded[i]);
            }
        } else {
            Logger.e("mg_wrapper", "Cannot read torrent files progress");
        }
    }

    public TorrentDownloadTask(String torrentFile, String localPath) {
        // A local torrent file goes under the "torrent_file" source key. Magnet links use the
        // three-argument form with "url".
        this("torrent_file", torrentFile, localPath);
    }

    /**
     * Constructor.
     *
     * @param source
     */
    public TorrentDownloadTask(String sourceKey, String source, String localPath) {
        super(sourceKey, source, localPath);
    }

    /**
     * @see com.fenribex.download.DownloadTask#getType()
     */
    @Override
    public DownloadType getType() {
        return DownloadType.TORRENT;
    }

    /**
     * Update native download task progress
     */
    public void readProgress(TorrentDownload download, boolean readSpeed, boolean readHistory) {
        // The copy comes first and is driven by the same flags as the progress read. Seeds and
        // peers are read every time, whatever the flags.
        download.copy(readSpeed, readHistory);
        this.readTaskProgress(download, readSpeed);
        this.readSeedsAndPeers(download);
    }

    /**
     * Reads names and sizes of files in the task
     * @return array of filled TorrentFileDownload object if success, null otherwise
     */
    public TorrentFileDownload[] readTorrentFiles() {
        // An error snapshot, an error count or a count of 0 all give null. For a count of 3, three
        // new objects are made, names are filled first, then sizes.
        long snapshotId = this.readTaskInfoSnapshot();
        if (!isError(snapshotId)) {
            long count = this.readTaskInfoItemsCount(snapshotId);
            if (!isError(count) && (count > 0)) {
                TorrentFileDownload[] files = new TorrentFileDownload[(int)count];
                for (int i = 0; i < files.length; ++i) {
                    files[i] = new TorrentFileDownload();
                }
                this.readFilesNames(snapshotId, files);
                this.readFilesSizes(snapshotId, files);
                return files;
            } else {
                Logger.e("mg_wrapper", "Cannot get torrent info items count");
            }
        } else {
            Logger.e("mg_wrapper", "Cannot get torrent snapshot");
        }
        return null;
    }

    /**
     * Reads information about bytes downloaded files and about seeds and peers count
     * @param download
     * @param files
     */
    public void readTorrentProgress(
            TorrentDownload download,
            TorrentFileDownload[] files
    ) {
        // Reads overall progress with speed and history. The item count is checked only for an
        // error and is not compared with files.length.
        this.readProgress(download, true, true); //reads seeds and peers count too
        long snapshotId = this.readTaskInfoSnapshot();
        if (!isError(snapshotId)) {
            long count = this.readTaskInfoItemsCount(snapshotId);
            if (!isError(count)) {
                this.readTorrentFilesProgress(snapshotId, files);
            } else {
                Logger.e("mg_wrapper", "Cannot read torrent progress");
            }
        } else {
            Logger.e("mg_wrapper", "Cannot read torrent progress");
        }
    }
}
