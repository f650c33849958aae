/*
 * Asks whether to download a link and, on Yes, hands the DownloadLinkData to the activity to start
 * the download. The link data saves itself into the arguments in setupArgs and is rebuilt from the
 * saved state in onCreate.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;

import com.fenribex.web.DownloadLinkData;
import com.mdm.R;

public class ConfirmDownloadDialog extends ConfirmationDialog {

    private DownloadLinkData linkData;


    public ConfirmDownloadDialog() {
        super("", "");
    }

    private ConfirmDownloadDialog(DownloadLinkData linkData) {
        // Torrent links get their own title string; the message is the file name.
        super(linkData.isTorrent() ? R.string.conf_download_torrent : R.string.conf_download_file, linkData.getFileName());
        this.linkData = linkData;
    }

    public static ConfirmDownloadDialog newInstance(DownloadLinkData linkData) {
        return new ConfirmDownloadDialog(linkData);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            linkData = new DownloadLinkData();
            linkData.load(savedInstanceState);
        }
    }


    @Override
    public boolean onPositiveResult() {
        // Without an attached activity the download is skipped, but the dialog still closes.
        if (linkData != null && getActivity() != null) {
            linkData.doDownload(getActivity());
        }
        return true;
    }


    @Override
    protected void setupArgs(Bundle args) {
        super.setupArgs(args);
        if (linkData != null) {
            linkData.save(args);
        }
    }
}
