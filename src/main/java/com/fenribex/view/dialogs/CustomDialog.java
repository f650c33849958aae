/*
 * A DialogFragment base that inflates a given layout and fills an optional title, message and two
 * buttons from literal text or string resources. Texts are set on the instance through setters.
 * showDialog then calls build, where setupArgs writes them into the arguments. onCreate reads the
 * arguments back into the fields, onCreateView fills the views, and onSaveInstanceState copies the
 * arguments into the saved state so subclasses can restore their own keys.
 */
package com.fenribex.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gc.materialdesign.views.Button;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.util.Logger;
import com.mdm.R;

public class CustomDialog extends DialogFragment {

    /**
     * Layout inflated in onCreateView; the views dialog_title, dialog_message, button1 and button2
     * are each optional in it.
     */
    private int layoutId;
    /**
     * For each text, a literal string wins over its resource id when both are set.
     */
    private String title;
    private Integer titleId;
    private String message;
    private Integer messageId;
    private String button1Title;
    private Integer button1TitleId;
    private String button2Title;
    private Integer button2TitleId;
    /**
     * Both default to false, so back press and outside touches do not close the dialog unless a
     * setter changes them first. Neither flag is written into the arguments.
     */
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private Button button1;
    private Button button2;


    protected CustomDialog(int layoutId) {
        super();
        this.layoutId = layoutId;
    }


    /**
     * Must run before the fragment is shown, because onCreate reads every text field from
     * getArguments.
     */
    private void build() {
        Bundle args = new Bundle();
        setupArgs(args);
        setArguments(args);
    }


    public void closeDialog() {
        // Dismissal is posted 10 ms later on this thread's Handler. A dismiss that throws
        // IllegalStateException, as happens after the activity has saved its state, is dropped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    dismiss();
                } catch (IllegalStateException ex) {
                    // ignored
                }
            }
        }, 10);
    }


    public Button getButton1() {
        return button1;
    }
    public Button getButton2() {
        return button2;
    }


    /**
     * By default the first button only closes the dialog; ConfirmationDialog adds a result
     * callback on top.
     */
    protected void onButton1Clicked() {
        closeDialog();
    }


    protected void onButton2Clicked() {
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields that are not in the arguments, such as layoutId and
        // the cancel flags, across configuration changes.
        setRetainInstance(true);
        title = getArguments().getString("title");
        // Each id is read only when its key exists, so an absent id stays null instead of becoming
        // 0.
        if (getArguments().containsKey("title.id")) {
            titleId = getArguments().getInt("title.id");
        }
        message = getArguments().getString("message");
        if (getArguments().containsKey("message.id")) {
            messageId = getArguments().getInt("message.id");
        }
        button1Title = getArguments().getString("button1.title");
        if (getArguments().containsKey("button1.title.id")) {
            button1TitleId = getArguments().getInt("button1.title.id");
        }
        button2Title = getArguments().getString("button2.title");
        if (getArguments().containsKey("button2.title.id")) {
            button2TitleId = getArguments().getInt("button2.title.id");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Dropping the window's own title leaves any title to the inflated layout's dialog_title
        // view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        setupViewContent(view);
        return view;
    }


    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying the arguments makes every key written by setupArgs, subclass keys included,
        // readable as savedInstanceState in the subclass onCreate methods.
        outState.putAll(getArguments());
    }


    public void setButton1Text(String title) {
        button1Title = title;
    }
    public void setButton1TextResource(int titleId) {
        button1TitleId = titleId;
    }
    public void setButton2Text(String title) {
        button2Title = title;
    }
    public void setButton2TextResource(int titleId) {
        button2TitleId = titleId;
    }
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setMessageResource(int messageId) {
        this.messageId = messageId;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTitleResource(int titleId) {
        this.titleId = titleId;
    }


    /**
     * Null strings are still put, so their keys exist; resource ids are put only when set.
     * Subclasses call super first and then add their own keys.
     */
    protected void setupArgs(Bundle args) {
        args.putString("title", title);
        if (titleId != null) {
            args.putInt("title.id", titleId);
        }
        args.putString("message", message);
        if (messageId != null) {
            args.putInt("message.id", messageId);
        }
        args.putString("button1.title", button1Title);
        if (button1TitleId != null) {
            args.putInt("button1.title.id", button1TitleId);
        }
        args.putString("button2.title", button2Title);
        if (button2TitleId != null) {
            args.putInt("button2.title.id", button2TitleId);
        }
    }


    /**
     * Each view is looked up and skipped when absent, so a layout may omit any of them.
     */
    protected void setupViewContent(View view) {
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        if (dialogTitle != null) {
            if (title != null) {
                dialogTitle.setText(title);
            } else if (titleId != null) {
                dialogTitle.setText(getResources().getString(titleId));
            }
        }

        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        if (dialogMessage != null) {
            if (message != null) {
                dialogMessage.setText(message);
            } else if (messageId != null) {
                dialogMessage.setText(getResources().getString(messageId));
            }
        }

        // Stored so getButton1 and getButton2 can return the views; they stay null until
        // onCreateView has run.
        button1 = view.findViewById(R.id.button1);
        if (button1 != null) {
            if (button1Title != null) {
                button1.setText(button1Title);
            } else if (button1TitleId != null) {
                button1.setText(getResources().getString(button1TitleId));
            }
            button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButton1Clicked();
                }
            });
        }

        button2 = view.findViewById(R.id.button2);
        if (button2 != null) {
            if (button2Title != null) {
                button2.setText(button2Title);
            } else if (button2TitleId != null) {
                button2.setText(getResources().getString(button2TitleId));
            }
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButton2Clicked();
                }
            });
        }
    }


    /**
     * Replaces any fragment already tagged "dialog" within the same transaction and puts the
     * transaction on the back stack.
     */
    public void showDialog(FragmentActivity parent) {
        build();
        try {
            FragmentTransaction fragmentTx = parent.getSupportFragmentManager().beginTransaction();
            Fragment prev = parent.getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                fragmentTx.remove(prev);
            }
            fragmentTx.addToBackStack(null);
            show(fragmentTx, "dialog");
        } catch (IllegalStateException ex) {
            Logger.e("mg", "Cannot show dialog", ex);
            new AnalyticsManager(parent).trackException(ex, false);
        }
    }
}
