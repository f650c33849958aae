package com.fenribex.view.adapters;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.util.Utils;

/**
 * Animator listener that pushes each animated value to both the progress text and the progress
 * bar.
 */
class BaseDownloadListAdapter$1 implements ValueAnimator.AnimatorUpdateListener {
	
    private final TextView progressText;
    private final ProgressBar progressBar;

    BaseDownloadListAdapter$1(BaseDownloadListAdapter adapter, TextView progressText, ProgressBar progressBar) {
		this.progressText = progressText;
		this.progressBar = progressBar;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		try {
			// The animated value is parsed from its string form. A value that is not an int is
			// ignored, so the text and bar keep their previous state.
			int value = Integer.valueOf(animation.getAnimatedValue().toString());
			progressText.setText(Utils.formatProgress(value));
			progressBar.setProgress(value);
		} catch (NumberFormatException e) {}
	}
}
