/*
 * Shows one list row per file of a torrent download, reading the file array from the
 * TorrentDownloadItem on each call, so the count, items and ids follow whatever array it holds at
 * that moment. getView inflates a row and builds a holder only when no recycled view is passed;
 * otherwise it reads back the holder stored as the view's tag. Both paths then fill the row
 * through updateFileProgress. updateView lets a caller refresh a row already on screen without
 * calling getView.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenribex.MainActivity;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.util.Utils;
import com.mdm.R;

public class TorrentFilesAdapter extends BaseAdapter
{
	/**
	 * Serves as the context for inflating rows and for formatting sizes and progress.
	 */
	private MainActivity activity;
	private TorrentDownloadItem torrentItem;
	
	public TorrentFilesAdapter(MainActivity activity, TorrentDownloadItem torrentItem)
	{
		this.activity = activity;
		this.torrentItem = torrentItem;
	}
	
	/**
	 * Writes name, downloaded text, size text and bar progress. A null byte count or size sets
	 * empty text, so a recycled row never keeps the previous file's values.
	 */
	private void updateFileProgress(TorrentFilesViewHolder holder, TorrentFileDownload file)
	{
		holder.fileNameView.setText(file.getFileName());
		
		if (file.getBytesDownloaded() != null)
			holder.downloadedSizeView.setText(Utils.formatProgress(activity, file.getBytesDownloaded(), file.getProgress(), false));
		else
			holder.downloadedSizeView.setText("");
		
		if (file.getSize() != null)
			holder.fileSizeView.setText(Utils.formatSize(activity, file.getSize()));
		else
			holder.fileSizeView.setText("");
		
		holder.progressBar.setProgress(file.getProgress());
	}
	
	@Override
	public int getCount()
	{
		TorrentFileDownload[] files = torrentItem.getTorrentFiles();
		// A null array means no files are known yet, which gives zero rows.
		return (files == null) ? 0 : files.length;
	}

	@Override
	public TorrentFileDownload getItem(int position)
	{
		TorrentFileDownload[] files = torrentItem.getTorrentFiles();
		return (files == null) ? null : files[position];
	}

	@Override
	public long getItemId(int position)
	{
		TorrentFileDownload[] files = torrentItem.getTorrentFiles();
		// Ids come from each file's order number, not its position.
		return (files == null) ? 0 : files[position].getOrderNumber();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;
		TorrentFilesViewHolder holder;
		
		// The holder constructor stores itself as the row's tag, which the else branch and
		// updateView read back.
		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.torrent_files_item, parent, false);
			holder = new TorrentFilesViewHolder(result);
		}
		else
		{
			holder = (TorrentFilesViewHolder) result.getTag();
		}
		
		updateFileProgress(holder, getItem(position));
		
		return result;
	}
	
	/**
	 * convertView must be a row built by getView, or its tag is not a TorrentFilesViewHolder.
	 */
	public void updateView(View convertView, TorrentFileDownload file)
	{
		TorrentFilesViewHolder holder = (TorrentFilesViewHolder) convertView.getTag();
		updateFileProgress(holder, file);
	}
}
