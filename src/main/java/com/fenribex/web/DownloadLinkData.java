/*
 * Holds one download request and starts it. doDownload picks the queue call: a torrent with a
 * magnet link goes to queueTorrent with url and file name, any other torrent adds contentLength,
 * and a non-torrent goes to queueFile with MIME type, length and credentials. Each branch then
 * shows a short toast. save writes only values that are set, and load overwrites only fields whose
 * key is present.
 */
package com.fenribex.web;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenribex.download.DownloadFacade;
import com.mdm.R;

public class DownloadLinkData {

    private String url;
    private String fileName;
    private String mimeType;
    private long contentLength;
    /**
     * The user name and password reach DownloadFacade only on the non-torrent path.
     */
    private String userName;
    private String password;
    /**
     * Read only when torrent is true.
     */
    private boolean magnetLink;
    private boolean torrent;

    public DownloadLinkData() {}

    /**
     * Credentials stay null and both flags stay false, so doDownload queues a plain file unless
     * setTorrent is called.
     */
    public DownloadLinkData(String url, String fileName, String mimeType, long contentLength) {
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }

    public void doDownload(Context context) {
        if(torrent) {
            if(magnetLink) {
                // The magnet branch does not pass contentLength.
                DownloadFacade.queueTorrent(url, fileName);
            } else {
                DownloadFacade.queueTorrent(url, contentLength, fileName);
            }

            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.msg_torrent_added_to_queue),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            DownloadFacade.queueFile(
                    url,
                    mimeType,
                    contentLength,
                    userName,
                    password,
                    fileName);

            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.msg_file_added_to_queue),
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }

    public long getContentLength() {
        return contentLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isMagnetLink() {
        return magnetLink;
    }

    public boolean isTorrent() {
        return torrent;
    }

    public void load(Bundle bundle) {
        // Missing keys leave the current value in place, so loading into a new object gives
        // defaults for them.
        if(bundle.containsKey("url")) {
            this.url = bundle.getString("url");
        }

        if(bundle.containsKey("fileName")) {
            this.fileName = bundle.getString("fileName");
        }

        if(bundle.containsKey("mimeType")) {
            this.mimeType = bundle.getString("mimeType");
        }

        if(bundle.containsKey("contentLength")) {
            this.contentLength = bundle.getLong("contentLength");
        }

        if(bundle.containsKey("userName")) {
            this.userName = bundle.getString("userName");
        }

        if(bundle.containsKey("password")) {
            this.password = bundle.getString("password");
        }

        if(bundle.containsKey("isMagnetLink")) {
            this.magnetLink = bundle.getBoolean("isMagnetLink");
        }

        if(bundle.containsKey("isTorrent")) {
            this.torrent = bundle.getBoolean("isTorrent");
        }
    }

    public void save(Bundle bundle) {
        if(url != null) {
            bundle.putString("url", url);
        }

        if(fileName != null) {
            bundle.putString("fileName", fileName);
        }

        if(mimeType != null) {
            bundle.putString("mimeType", mimeType);
        }

        // A length of 0 and false flags are not written, matching the defaults a fresh object gets
        // on load.
        if(contentLength != 0) {
            bundle.putLong("contentLength", contentLength);
        }

        if(userName != null) {
            bundle.putString("userName", userName);
        }

        if(password != null) {
            bundle.putString("password", password);
        }

        if(magnetLink) {
            bundle.putBoolean("isMagnetLink", magnetLink);
        }

        if(torrent) {
            bundle.putBoolean("isTorrent", torrent);
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMagnetLink(boolean magnetLink) {
        this.magnetLink = magnetLink;
    }

    public void setTorrent(boolean torrent) {
        this.torrent = torrent;
    }

    /**
     * Both values are replaced together, so passing null clears a stored credential.
     */
    public void setUserNameAndPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
