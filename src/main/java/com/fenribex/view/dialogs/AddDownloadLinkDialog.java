package com.fenribex.view.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenribex.web.DownloadLinkProcessor;
import com.mdm.R;

/**
 * Asks for a link and hands it to DownloadLinkProcessor, the way a link from a page or an intent
 * goes: its name is resolved, then the download is confirmed and queued. An empty link is refused
 * and the dialog stays open.
 */
public class AddDownloadLinkDialog extends CustomDialog {

    private EditText linkText;


    public AddDownloadLinkDialog() {
        super(R.layout.dialog_add_download_link);
        setTitleResource(R.string.title_add_download_link);
        setButton1TextResource(R.string.btn_cancel);
        setButton2TextResource(R.string.btn_add);
    }

    public static AddDownloadLinkDialog newInstance() {
        return new AddDownloadLinkDialog();
    }


    @Override
    protected void setupViewContent(View view) {
        super.setupViewContent(view);
        linkText = view.findViewById(R.id.download_link);
    }


    @Override
    protected void onButton2Clicked() {
        String link = linkText.getText().toString().trim();
        if (link.length() == 0) {
            Toast.makeText(getActivity(), R.string.msg_enter_download_link, Toast.LENGTH_SHORT).show();
            return;
        }
        // This dialog leaves first, so the confirmation shown next under the same "dialog" tag does
        // not replace it and bring it back when popped.
        FragmentActivity activity = getActivity();
        dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        new DownloadLinkProcessor(link, null, null, -1L).processLink(activity);
    }
}
