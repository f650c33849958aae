/*
 * Confirms pausing every download and, on Yes, calls DownloadManager.pauseAll and shows a toast
 * depending on its result.
 */
package com.fenribex.view.dialogs;

import android.widget.Toast;

import com.fenribex.download.DownloadManager;
import com.mdm.R;

public class PauseAllDownloadsDialog extends ConfirmationDialog {

    public PauseAllDownloadsDialog() {
        super(R.string.conf_pause_title, R.string.conf_pause_all_downloads);
    }

    public static PauseAllDownloadsDialog newInstance() {
        return new PauseAllDownloadsDialog();
    }


    @Override
    public boolean onPositiveResult() {
        // A false result shows the no-active-downloads message instead. Either way true is
        // returned, so the dialog closes.
        if (DownloadManager.instance.pauseAll()) {
            Toast.makeText(getActivity(), R.string.msg_all_downloads_paused, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_active_downloads, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
