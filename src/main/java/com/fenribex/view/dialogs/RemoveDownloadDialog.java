/*
 * Confirms removing one download and, on Yes, stops it through DownloadManager with false as the
 * last argument, where CancelDownloadDialog passes true. The type name and id pass through the
 * arguments and saved state the same way. setupArgs writes them, CustomDialog.onSaveInstanceState
 * copies them, and onCreate restores them.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;

import com.fenribex.download.DownloadManager;
import com.fenribex.download.DownloadType;
import com.mdm.R;

public class RemoveDownloadDialog extends ConfirmationDialog {

    private String downloadType;
    private Long downloadItemId;

    /**
     * Recreation path; CustomDialog.onCreate replaces the empty message from the arguments.
     */
    public RemoveDownloadDialog() {
        super(R.string.conf_remove_download, "");
    }

    private RemoveDownloadDialog(DownloadType downloadType, Long downloadItemId, String downloadItemTitle) {
        super(R.string.conf_remove_download, downloadItemTitle);
        // Stored as the enum name so it can go into a Bundle and be turned back with valueOf.
        this.downloadType = downloadType.name();
        this.downloadItemId = downloadItemId;
    }

    public static RemoveDownloadDialog newInstance(DownloadType downloadType, Long downloadItemId, String downloadItemTitle) {
        return new RemoveDownloadDialog(downloadType, downloadItemId, downloadItemTitle);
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
        // A missing type or id skips the stop, though returning true still closes the dialog.
        if (downloadType != null && downloadItemId != null) {
            DownloadManager.instance.stop(DownloadType.valueOf(downloadType), downloadItemId, false);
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
