package com.fenribex.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Caches a row's child views so rebinding skips findViewById. It is stored as the row view's tag.
 */
class ActiveDownloadsAdapter$ViewHolder {
	View downloadControls;
	View fileControls;
	ImageView icon;
	TextView title;
	TextView description;
	/** Shows current size, progress downloads */
	TextView downloadedSize;
	TextView fileSize;
	ProgressBar progressBar;
	TextView threads;
	TextView speed;
	View pauseButton;
	View resumeButton;
	View cancelButton;
	View openButton;
	View clearButton;
	/**
	 * The row root, kept so its background can switch between the active and paused cards.
	 */
	View itemView;
}
