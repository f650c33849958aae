package com.fenribex.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's Go action (the bar's imeOptions) hands the typed address to the bar's address
 * listener. A hardware Enter never arrives here: AddressBarOnKeyListener consumes it.
 */
class AddressBarOnEditorActionListener implements TextView.OnEditorActionListener {
	private AddressBar addressBar;

	AddressBarOnEditorActionListener(AddressBar addressBar) {
		this.addressBar = addressBar;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			addressBar.onAddress(addressBar.getAddress());
			return true;
		}
		return false;
	}
}
