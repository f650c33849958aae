/*
 * A preference that shows a line of text in its widget area. setText stores the text, and getView
 * writes it into the row's text_info view each time the row is built.
 */
package com.fenribex.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdm.R;

public class TextInfoPreference extends Preference {
	private TextView textView;
	private String text;

	public TextInfoPreference(Context context) {
		super(context);
		init();
	}

	public TextInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextInfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWidgetLayoutResource(R.layout.preference_text_info);
		text = null;
		textView = null;
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);

		textView = view.findViewById(R.id.text_info);
		if (textView != null) {
			textView.setText(text);
		}

		LinearLayout widgetFrame = view.findViewById(android.R.id.widget_frame);
		// The widget frame is made visible here so the text layout placed in it appears.
		widgetFrame.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * This only stores the text, so a row already built keeps its old text until getView runs
	 * again.
	 */
	public void setText(String aText) {
		text = aText;
	}
}
