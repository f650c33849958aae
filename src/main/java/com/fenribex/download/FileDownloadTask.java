package com.fenribex.download;

import com.fenribex.download.core.FileDownload;

/**
 * The class is responsible for file downloads.
 *
 */
public class FileDownloadTask extends DownloadTask {

    private String cookie;
    
    private String login;
    
    private String password;

    public FileDownloadTask(String url, String localPath, String cookie, String login, String password) {
        // The first argument is the literal key "url", and the url parameter is passed second.
        // TorrentDownloadTask uses the same pattern for magnet links.
        super("url", url, localPath);
        this.cookie = cookie;
        this.login = login;
        this.password = password;
    }

    /**
     * @see com.fenribex.download.DownloadTask#getType()
     */
    @Override
    public DownloadType getType() {
        return DownloadType.FILE;
    }

    /**
     * Update native download task progress information
     *
     * @param download - web download object with download information
     * @param readSpeed - read download speed
     * @param readHistory - read download history
     */
    public void readProgress(FileDownload download, boolean readSpeed, boolean readHistory) {
        // download.copy runs with the same flags before the progress read. Thread data is read
        // only when readHistory is true.
        download.copy(readSpeed, readHistory);
        this.readTaskProgress(download, readSpeed);
        if (readHistory) {
            this.readTaskThreads(download);
        }
    }

    /**
     * Setup download options
     *
     * @param downloadOptions The K-V pairs should be set to the download options
     * @return Download options or error code
     */
    @Override
    public long setTaskOptions(long downloadOptions) {
        // Each credential is set only when it is non-null and non-empty, so an empty string leaves
        // the option unset. The base class call always runs last, and its result is returned.
        if((cookie!=null) && !cookie.isEmpty()){
            setOptionS(downloadOptions, "cookie", cookie);
        }
        if((login!=null) && !login.isEmpty()){
            setOptionS(downloadOptions, "login", login);
        }
        if((password!=null) && !password.isEmpty()){
            setOptionS(downloadOptions, "password", password);
        }
        return super.setTaskOptions(downloadOptions);
    }


}
