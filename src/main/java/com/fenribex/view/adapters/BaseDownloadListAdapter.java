package com.fenribex.view.adapters;

import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.util.Utils;

/**
 * Base of the download and torrent lists. It shows a row's progress as "N% done" and on its bar.
 */
public abstract class BaseDownloadListAdapter extends BaseAdapter {

	private static final long PROGRESS_ANIMATION_DURATION = 500;

	/**
	 * The animation running for each row position. A newer one for the same position replaces it.
	 */
	private final SparseArray<ValueAnimator> progressAnimators = new SparseArray<ValueAnimator>();

	/**
	 * A running download moves its text and bar from the bar's current value to the new progress.
	 * Any other download, or an unchanged value, is shown at once.
	 */
	protected void animateProgress(int position, final TextView progressText, final ProgressBar progressBar, int progress, boolean running) {
		ValueAnimator previous = progressAnimators.get(position);
		if (previous != null) {
			progressAnimators.remove(position);
			previous.cancel();
		}
		int current = progressBar.getProgress();
		if (!running || current == progress) {
			progressText.setText(Utils.formatProgress(progress));
			progressBar.setProgress(progress);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(current, progress);
		animator.setDuration(PROGRESS_ANIMATION_DURATION);
		/*
		 * Animator listener that pushes each animated value to both the progress text and the progress
		 * bar.
		 */
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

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
		});
		progressAnimators.put(position, animator);
		animator.start();
	}
}
