/*
 * An address field whose single right-hand icon acts as a reload or stop button. showReloadButton
 * and showStopButton store the icon in activeButtonIcon. A tap on the right drawable then calls
 * the stop listener while the stop icon is shown and the reload listener otherwise. Focus changes
 * redraw from the same field. Editor and key events go to separate listener objects that are given
 * this view.
 */
package com.fenribex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mdm.R;

public class AddressBar extends AutoCompleteTextViewWithCompoundDrawables {
	Drawable reloadIcon;
	Drawable stopIcon;
	Drawable stopIconAlt;
	Drawable activeButtonIcon;

	/**
	 * When this is true, the show methods only record the icon and don't draw it.
	 */
	boolean buttonsSuppressed;

	private OnAddressListener addressListener;
	private OnReloadListener reloadListener;
	private OnStopListener stopListener;

	public AddressBar(final Context context) {
		super(context);
		initialize();
	}

	// This is used when instantiating views.
	public AddressBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	// This is used for creating styled views.
	public AddressBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Bounds are set from the intrinsic size because setCompoundDrawables, unlike its
	 * WithIntrinsicBounds variant, draws each drawable at its existing bounds.
	 */
	private void initialize() {
		reloadIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbar_refresh);
		reloadIcon.setBounds(0, 0, reloadIcon.getIntrinsicWidth(), reloadIcon.getIntrinsicHeight());

		stopIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbar_stop);
		stopIcon.setBounds(0, 0, stopIcon.getIntrinsicWidth(), stopIcon.getIntrinsicHeight());

		stopIconAlt = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbar_stop);
		stopIconAlt.setBounds(0, 0, stopIconAlt.getIntrinsicWidth(), stopIconAlt.getIntrinsicHeight());

		setOnEditorActionListener(new AddressBarOnEditorActionListener(this));
		setOnKeyListener(new AddressBarOnKeyListener(this));
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the stored icon only while the cursor is visible. Losing
				// focus leaves the icons unchanged.
				if (hasFocus) {
					if (isCursorVisible())
						setCompoundDrawables(null, null, activeButtonIcon, null);
					else
						setCompoundDrawables(null, null, null, null);
				}
			}
		});
		setDrawableClickListener(new DrawableClickListener() {
			@Override
			public void onClick(DrawablePosition target) {
				// The action follows the icon shown: stop while it loads, otherwise reload.
				if (target == DrawablePosition.RIGHT)
					if (activeButtonIcon == stopIcon)
						onStop();
					else
						onRefresh();
			}
		});
	}

	/**
	 * These forward to the matching listener and do nothing when none has been set.
	 */
	final void onAddress(String url) {
		if (addressListener != null) {
			addressListener.onAddress(url);
		}
	}

	final void onRefresh() {
		if (reloadListener != null) {
			reloadListener.onReload();
		}
	}

	final void onStop() {
		if (stopListener != null) {
			stopListener.onStop();
		}
	}

	public String getAddress() {
		return getText().toString();
	}

	public void hideButton() {
		// Clearing the stored icon too means a later gain of focus shows no button.
		activeButtonIcon = null;
		setCompoundDrawables(null, null, activeButtonIcon, null);
	}

	public void setAddress(String url) {
		setText(url);
	}

	public void setOnAddressListener(OnAddressListener listener) {
		addressListener = listener;
	}

	public void setOnReloadListener(OnReloadListener listener) {
		reloadListener = listener;
	}

	public void setOnStopListener(OnStopListener listener) {
		stopListener = listener;
	}

	public void showReloadButton() {
		// The icon is recorded even while suppressed, so the focus listener can draw it later.
		activeButtonIcon = reloadIcon;
		if (!buttonsSuppressed)
			setCompoundDrawables(null, null, activeButtonIcon, null);
	}

	public void showStopButton() {
		activeButtonIcon = stopIcon;
		if (!buttonsSuppressed)
			setCompoundDrawables(null, null, activeButtonIcon, null);
	}

	/**
	 * Receives the address entered with Enter or the IME action.
	 */
	public interface OnAddressListener {
		void onAddress(String url);
	}

	public interface OnReloadListener {
		void onReload();
	}

	public interface OnStopListener {
		void onStop();
	}
}
