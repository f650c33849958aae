package com.fenribex.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's Go action (the bar's imeOptions) or an Enter reported as an editor action hands
 * the typed address to the bar's address listener.
 */
class AddressBarOnEditorActionListener implements TextView.OnEditorActionListener {
	private AddressBar addressBar;

	AddressBarOnEditorActionListener(AddressBar addressBar) {
		this.addressBar = addressBar;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			addressBar.onAddress(addressBar.getAddress());
			return true;
		}
		return false;
	}
}
