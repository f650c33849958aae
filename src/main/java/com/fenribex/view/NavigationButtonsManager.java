/*
 * Switches the back and forward buttons as a pair. hide disables both and removes them from
 * layout, while setAvailability shows both and enables each one separately.
 */
package com.fenribex.view;

import android.view.View;
import android.widget.ImageButton;

public class NavigationButtonsManager {
	private ImageButton backButton;
	private ImageButton forwardButton;

	public NavigationButtonsManager(ImageButton aBackButton, ImageButton aForwardButton) {
		backButton = aBackButton;
		forwardButton = aForwardButton;
	}

	public void hide() {
		backButton.setEnabled(false);
		backButton.setVisibility(View.GONE);
		forwardButton.setEnabled(false);
		forwardButton.setVisibility(View.GONE);
	}

	public void setAvailability(boolean aBackEnabled, boolean aForwardEnabled) {
		backButton.setEnabled(aBackEnabled);
		backButton.setVisibility(View.VISIBLE);
		forwardButton.setEnabled(aForwardEnabled);
		forwardButton.setVisibility(View.VISIBLE);
	}
}
