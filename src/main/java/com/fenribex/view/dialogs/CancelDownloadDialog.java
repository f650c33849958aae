/*
 * Asks the user to confirm cancelling one download and, on Yes, stops it through the shared
 * DownloadManager. The download's type and id travel in the fragment arguments. setupArgs writes
 * them when the dialog is shown, and CustomDialog.onSaveInstanceState copies those arguments into
 * the saved state. onCreate then reads them back when the fragment is recreated.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;

import com.fenribex.download.DownloadManager;
import com.fenribex.download.DownloadType;
import com.mdm.R;

public class CancelDownloadDialog extends ConfirmationDialog {

    private String downloadType;
    private Long downloadItemId;


    /**
     * Used when the framework recreates the fragment; CustomDialog.onCreate replaces the empty
     * message with the one stored in the arguments.
     */
    public CancelDownloadDialog() {
        super(R.string.conf_cancel_download, "");
    }

    private CancelDownloadDialog(DownloadType downloadType, Long downloadItemId, String downloadItemTitle) {
        super(R.string.conf_cancel_download, downloadItemTitle);
        // Kept as the enum name so it fits in a Bundle; onPositiveResult turns it back into a
        // DownloadType with valueOf.
        this.downloadType = downloadType.name();
        this.downloadItemId = downloadItemId;
    }

    public static CancelDownloadDialog newInstance(DownloadType downloadType, Long downloadItemId, String downloadItemTitle) {
        return new CancelDownloadDialog(downloadType, downloadItemId, downloadItemTitle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("downloadItemType")) {
                downloadType = savedInstanceState.getString("downloadItemType");
            }
            if (savedInstanceState.containsKey("downloadItemId")) {
                downloadItemId = savedInstanceState.getLong("downloadItemId");
            }
        }
    }

    @Override
    public boolean onPositiveResult() {
        // If either value is missing nothing is stopped, yet returning true still closes the
        // dialog.
        if (downloadType != null && downloadItemId != null) {
            // Passes true as the last argument, whereas RemoveDownloadDialog makes the same call
            // with false.
            DownloadManager.instance.stop(DownloadType.valueOf(downloadType), downloadItemId, true);
        }
        return true;
    }


    @Override
    protected void setupArgs(Bundle args) {
        super.setupArgs(args);
        if (downloadType != null) {
            args.putString("downloadItemType", downloadType);
        }
        if (downloadItemId != null) {
            args.putLong("downloadItemId", downloadItemId);
        }
    }
}
