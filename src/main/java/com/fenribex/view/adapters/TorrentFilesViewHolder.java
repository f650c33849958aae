/*
 * Looks up the four child views of a torrent file row once and keeps itself as the row's tag, so
 * recycled rows can be refilled without repeated lookups.
 */
package com.fenribex.view.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mdm.R;

class TorrentFilesViewHolder
{
	TextView fileNameView;
	TextView downloadedSizeView;
	TextView fileSizeView;
	ProgressBar progressBar;
	
	public TorrentFilesViewHolder(View v)
	{
		initializeHolder(v);
		// Set after the lookups, so the tag always points to a filled holder.
		v.setTag(this);
	}
	
	public void initializeHolder(View v)
	{
		fileNameView = v.findViewById(R.id.ti_file_name);
		downloadedSizeView = v.findViewById(R.id.ti_downloaded_size);
		fileSizeView = v.findViewById(R.id.ti_file_size);
		progressBar = v.findViewById(R.id.ti_progressbar);
	}
}
