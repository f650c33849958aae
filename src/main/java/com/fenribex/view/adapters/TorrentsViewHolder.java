/*
 * Holds the child views of one torrent list row, stores itself as the row's tag, and switches
 * groups of views on or off. showDownloadControls and showFileControls each show one controls
 * group and hide the other. showPauseResumeButtons shows exactly one of pause and resume. The two
 * size texts and the progress bar are shown or hidden together. setItemId copies one id onto all
 * six action buttons so their click handlers can find the item.
 */
package com.fenribex.view.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mdm.R;

class TorrentsViewHolder
{
	private TextView titleView;
	private TextView descriptionView;
	
	TextView downloadedSizeView;
	TextView fileSizeView;
	ProgressBar progressBar;
	TextView showFilesButton;
	private View downloadControls;
	private View fileControls;
	View pauseButton;
	View resumeButton;
	View cancelButton;
	TextView speedView;
	TextView threadsView;
	View openButton;
	View clearButton;
	/**
	 * The row's root view, whose background is swapped to mark inactive downloads.
	 */
	View card;
	
	public TorrentsViewHolder(View v)
	{
		initializeHolder(v);
		v.setTag(this);
	}
	
	public void hideTotalProgress()
	{
		downloadedSizeView.setVisibility(View.GONE);
		fileSizeView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void initializeHolder(View v)
	{
		titleView = v.findViewById(R.id.ti_title);
		descriptionView = v.findViewById(R.id.ti_description);
		
		downloadedSizeView = v.findViewById(R.id.ti_downloaded_size);
		fileSizeView = v.findViewById(R.id.ti_file_size);
		progressBar = v.findViewById(R.id.ti_progressbar);
		
		showFilesButton = v.findViewById(R.id.button_show_files);
		
		downloadControls = v.findViewById(R.id.ti_download_controls);
		fileControls = v.findViewById(R.id.ti_file_controls);
		
		pauseButton = v.findViewById(R.id.button_dl_pause);
		resumeButton = v.findViewById(R.id.button_dl_resume);
		cancelButton = v.findViewById(R.id.button_dl_cancel);
		speedView = v.findViewById(R.id.ti_speed);
		threadsView = v.findViewById(R.id.ti_threads);
		openButton = v.findViewById(R.id.button_dl_open);
		clearButton = v.findViewById(R.id.button_dl_clear);
		
		card = v;
	}
	
	/**
	 * Takes any Object, but TorrentsAdapter's handlers cast the tag to Long, so the id must be
	 * passed as a boxed long.
	 */
	public void setItemId(Object itemId)
	{
		showFilesButton.setTag(itemId);
		pauseButton.setTag(itemId);
		resumeButton.setTag(itemId);
		cancelButton.setTag(itemId);
		openButton.setTag(itemId);
		clearButton.setTag(itemId);
	}
	
	public void setTitleAndDescription(String title, String description)
	{
		titleView.setText(title);
		descriptionView.setText(description);
	}
	
	public void showDownloadControls()
	{
		fileControls.setVisibility(View.GONE);
		downloadControls.setVisibility(View.VISIBLE);
	}
	
	public void showFileControls()
	{
		downloadControls.setVisibility(View.GONE);
		fileControls.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Of the pair, only resume shows for a paused download, and only pause shows otherwise.
	 */
	public void showPauseResumeButtons(boolean paused)
	{
		if (paused)
		{
			pauseButton.setVisibility(View.GONE);
			resumeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			resumeButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void showTotalProgress()
	{
		downloadedSizeView.setVisibility(View.VISIBLE);
		fileSizeView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
}
