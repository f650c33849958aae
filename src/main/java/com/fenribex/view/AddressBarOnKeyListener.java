package com.fenribex.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * A hardware Enter hands the typed address to the bar's address listener. Both the press and the
 * release of Enter are consumed, so the editor action does not report the same address again.
 */
class AddressBarOnKeyListener implements View.OnKeyListener {
	private AddressBar addressBar;

	AddressBarOnKeyListener(AddressBar addressBar) {
		this.addressBar = addressBar;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			addressBar.onAddress(addressBar.getAddress());
		}
		return true;
	}
}
