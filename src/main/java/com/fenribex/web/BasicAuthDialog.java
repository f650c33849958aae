package com.fenribex.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdm.R;

/**
 * Holds only a static helper; nothing is kept between dialogs.
 */
public class BasicAuthDialog
{

	/**
	 * Shows a dialog asking for a user name and a password; the Ok button
	 * passes the entered details to the given listener.
	 */
	public static void show(Context context, final BasicAuthDialog.OnOkListener okListener, final BasicAuthDialog.OnCancelListener cancelListener)
	{
		/*
		 * Building the view. It's just two pairs of TextViews and EditText
		 * fields, displayed vertically.
		 */
		LinearLayout v = new LinearLayout(context);
		TextView userNameTitleTextView = new TextView(context);
		final EditText userNameEditText = new EditText(context);
		TextView passwordTitleTextView = new TextView(context);
		final EditText passwordEditText = new EditText(context);

		v.setOrientation(LinearLayout.VERTICAL);
		userNameTitleTextView.setText(context.getString(R.string.basic_auth_dialog_user_name));
		passwordTitleTextView.setText(context.getString(R.string.basic_auth_dialog_password));
		// Only the password is masked; the user name field keeps the default input type.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		v.addView(userNameTitleTextView);
		v.addView(userNameEditText);
		v.addView(passwordTitleTextView);
		v.addView(passwordEditText);

		// Not cancelable, so back or an outside touch does not dismiss it. Each dismissal goes
		// through Ok or Cancel, which calls exactly one of the listeners.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.basic_auth_dialog_title)).setView(v).setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Empty fields yield empty strings, not null.
						final String username = userNameEditText.getText().toString();
						final String password = passwordEditText.getText().toString();

						// Both listeners are dereferenced without a check, so they must be
						// non-null.
						okListener.onOk(username, password);

					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						cancelListener.onCancel();
					}
				}).create();

		dialog.show();

	}

	/**
	 * Receives the entered user name and password when Ok is pressed.
	 */
	public interface OnOkListener
	{
		void onOk(String userName, String password);
	}

	/**
	 * Told when Cancel is pressed.
	 */
	public interface OnCancelListener
	{
		void onCancel();
	}

}
