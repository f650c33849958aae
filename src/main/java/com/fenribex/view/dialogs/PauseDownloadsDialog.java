/*
 * Confirms pausing all downloads of one DownloadType, with a title, message and success toast
 * supplied by the caller. The type, kept as its enum name, and the toast text are written to the
 * arguments by setupArgs and read back in onCreate after recreation. onPositiveResult converts the
 * name back with valueOf and pauses only that type.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;
import android.widget.Toast;

import com.fenribex.download.DownloadManager;
import com.fenribex.download.DownloadType;
import com.mdm.R;

public class PauseDownloadsDialog extends ConfirmationDialog {

    private String downloadType;
    private String toastMessage;


    /**
     * The empty strings still select the titled layout, and CustomDialog.onCreate loads the real
     * title and message from the arguments.
     */
    public PauseDownloadsDialog() {
        super("", "");
    }

    private PauseDownloadsDialog(DownloadType downloadType, String title, String message, String toastMessage) {
        super(title, message);
        this.downloadType = downloadType.name();
        this.toastMessage = toastMessage;
    }

    public static PauseDownloadsDialog newInstance(DownloadType downloadType, String title, String message, String toastMessage) {
        return new PauseDownloadsDialog(downloadType, title, message, toastMessage);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("downloadItemType")) {
                downloadType = savedInstanceState.getString("downloadItemType");
            }
            if (savedInstanceState.containsKey("toastMessage")) {
                toastMessage = savedInstanceState.getString("toastMessage");
            }
        }
    }


    @Override
    public boolean onPositiveResult() {
        // Both values are required. If either is missing, nothing is paused and no toast appears,
        // but the dialog still closes.
        if (downloadType != null && toastMessage != null) {
            if (DownloadManager.instance.pauseAll(DownloadType.valueOf(downloadType))) {
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
            } else {
                // A false result from pauseAll shows the shared no-active-downloads string instead
                // of the caller's toast.
                Toast.makeText(getActivity(), R.string.msg_no_active_downloads, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }


    @Override
    protected void setupArgs(Bundle args) {
        super.setupArgs(args);
        if (downloadType != null) {
            args.putString("downloadItemType", downloadType);
        }
        if (toastMessage != null) {
            args.putString("toastMessage", toastMessage);
        }
    }
}
