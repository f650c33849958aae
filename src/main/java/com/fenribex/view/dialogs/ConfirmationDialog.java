/*
 * Turns CustomDialog into a two-button No/Yes prompt and routes the buttons to result hooks.
 * Subclasses must override onPositiveResult and may override onNegativeResult and onCancelDialog.
 */
package com.fenribex.view.dialogs;

import android.content.DialogInterface;

import com.mdm.R;

public class ConfirmationDialog extends CustomDialog {


    protected ConfirmationDialog(Integer titleId, Integer messageId) {
        this(null, titleId, null, messageId);
    }

    protected ConfirmationDialog(Integer titleId, String message) {
        this(null, titleId, message, null);
    }

    protected ConfirmationDialog(String title, Integer messageId) {
        this(title, null, null, messageId);
    }

    protected ConfirmationDialog(String title, Integer titleId, String message, Integer messageId) {
        // The no-title layout is used only when both title forms are null. For example,
        // SoftRTADialog passes a null title id and a message id, so it gets the no-title layout.
        super((title == null && titleId == null) ? R.layout.dialog_confirmation_no_title : R.layout.dialog_confirmation);
        setTitle(title);
        if (titleId != null) {
            setTitleResource(titleId);
        }
        setMessage(message);
        if (messageId != null) {
            setMessageResource(messageId);
        }
        setButton1TextResource(R.string.btn_no);
        setButton2TextResource(R.string.btn_yes);
    }

    protected ConfirmationDialog(String title, String message) {
        this(title, null, message, null);
    }


    @Override
    protected void onButton1Clicked() {
        closeDialog();
        onNegativeResult();
    }


    /**
     * The dialog closes only when onPositiveResult returns true, so a subclass can keep it open by
     * returning false.
     */
    @Override
    protected void onButton2Clicked() {
        if (onPositiveResult()) {
            closeDialog();
        }
    }


    /**
     * The base version throws, so every subclass must override it.
     */
    public boolean onPositiveResult() {
        throw new RuntimeException("Method must be implemented");
    }

    public void onNegativeResult() {
    }


    /**
     * Runs on cancellation rather than on either button and forwards to the onCancelDialog hook.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelDialog();
    }

    public void onCancelDialog() {
    }
}
