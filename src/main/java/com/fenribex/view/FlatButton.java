/*
 * A flat button whose label text follows its enabled state, so a disabled button also shows
 * disabled text.
 */
package com.fenribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class FlatButton extends ButtonFlat {
	public FlatButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		TextView text = getTextView();
		if (text != null) {
			text.setEnabled(enabled);
		}
	}
}
