/*
 * Builds the rows of the torrent download list from a DownloadItemsHolder, casting each entry to
 * TorrentDownloadItem. getView reuses or inflates a row, tags the row's action buttons with the
 * item id, then fills the title, progress, file count and controls in that order. Button listeners
 * are attached once per inflated row. Each click handler reads the id from the clicked view's tag,
 * looks the item up in the holder and passes it to DownloadFacade, Utils or the fragments helper.
 * Because lookup goes by id, a recycled row's buttons act on the item most recently bound to it.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;
import com.mdm.R;

public class TorrentsAdapter extends BaseDownloadListAdapter
{
	private MainActivity activity;
	private DownloadItemsHolder downloadItems;
	
	public TorrentsAdapter(MainActivity activity, DownloadItemsHolder downloadItems)
	{
		this.activity = activity;
		this.downloadItems = downloadItems;
	}
	
	/**
	 * The tag must be the Long set through TorrentsViewHolder.setItemId. This handler cancels and
	 * removes the item, while clearFile only removes it.
	 */
	final void cancelDownload(View view)
	{
		long itemId = (Long) view.getTag();
		
		DownloadItem downloadItem = downloadItems.get(itemId);
		DownloadFacade.cancelAndRemove(activity, downloadItem);
	}
	
	final void clearFile(View view)
	{
		long itemId = (Long) view.getTag();
		
		DownloadItem downloadItem = downloadItems.get(itemId);
		DownloadFacade.remove(activity, downloadItem);
	}
	
	/**
	 * Passes the activity's fragment manager and fragments helper along with the item to
	 * Utils.openFile.
	 */
	final void openFile(View view)
	{
		long itemId = (Long) view.getTag();
		
		DownloadItem downloadItem = downloadItems.get(itemId);
		Utils.openFile(activity, activity.getSupportFragmentManager(), activity.getFragmentsHelper(), downloadItem);
	}
	
	final void pauseDownload(View view)
	{
		long itemId = (Long) view.getTag();
		
		DownloadItem downloadItem = downloadItems.get(itemId);
		DownloadFacade.pause(downloadItem);
	}
	
	final void resumeDownload(View view)
	{
		long itemId = (Long) view.getTag();
		
		DownloadItem downloadItem = downloadItems.get(itemId);
		DownloadFacade.resume(downloadItem);
	}
	
	/**
	 * The listeners capture no item. They resolve it from the view tag at click time, so they stay
	 * correct after the row is recycled.
	 */
	private void setListeners(TorrentsViewHolder holder)
	{
		holder.showFilesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showTorrentFiles(view);
			}
		});
		
		holder.pauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pauseDownload(view);
			}
		});
		
		holder.resumeButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				resumeDownload(view);
			}
		});
		holder.cancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				cancelDownload(view);
			}
		});
		
		holder.openButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openFile(view);
			}
		});
		
		holder.clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clearFile(view);
			}
		});
	}
	
	/**
	 * The cast assumes the holder contains only torrent items.
	 */
	final void showTorrentFiles(View view)
	{
		long itemId = (Long) view.getTag();
		
		TorrentDownloadItem downloadItem = (TorrentDownloadItem) downloadItems.get(itemId);
		activity.getFragmentsHelper().showTorrentFilesFragment(activity.getSupportFragmentManager(), downloadItem);
	}
	
	/**
	 * There are three outcomes. A positive total shows formatted progress, the size and the
	 * torrent's progress. A total of -1 shows indeterminate text, an empty size and a bar at 0.
	 * Any other total, including null, which becomes 0, leaves the markers unset and hides the
	 * progress block. For example, a null total becomes 0, matches neither branch, and takes the
	 * hide path.
	 */
	private void updateCurrentProgress(int position, TorrentsViewHolder holder, TorrentDownloadItem downloadItem)
	{
		TorrentDownload torrentData = downloadItem.getTorrentDownload();
		long totalSize = (torrentData.getTotalSize() == null) ? 0 : torrentData.getTotalSize();
		long bytesDownloaded = (torrentData.getBytesDownloaded() == null) ? 0 : torrentData.getBytesDownloaded();
		
		String downloadedSizeText = null;
		String fileSizeText = null;
		int overallProgress = -1;
		if (totalSize > 0)
		{
			downloadedSizeText = Utils.formatProgress(activity, bytesDownloaded, torrentData.getProgress(), false);
			fileSizeText = Utils.formatSize(activity, totalSize);
			overallProgress = torrentData.getProgress();
		}
		else if (totalSize == -1)
		{
			// total size unknown
			downloadedSizeText = Utils.formatProgress(activity, bytesDownloaded, -1, true);
			fileSizeText = "";
			overallProgress = 0;
		}
		
		// The markers are set together, so this check only separates the two set branches from the
		// hide case.
		if (downloadedSizeText != null && fileSizeText != null && overallProgress >= 0)
		{
			if (downloadItem.isPaused())
				downloadedSizeText += " - " + activity.getString(R.string.msg_paused);
			
			holder.fileSizeView.setText(fileSizeText);
			// animateProgress comes from BaseDownloadListAdapter and receives the position and
			// whether the item is running.
			animateProgress(position, holder.downloadedSizeView, holder.progressBar, overallProgress, downloadItem.isRunning());
			holder.downloadedSizeView.setText(downloadedSizeText);
			holder.showTotalProgress();
		}
		else
		{
			holder.hideTotalProgress();
		}
	}
	
	/**
	 * Picks file or download controls, fills the speed and seed texts, and tints the bar and card
	 * by state.
	 */
	private void updateDownloadControls(TorrentsViewHolder holder, TorrentDownloadItem downloadItem)
	{
		TorrentDownload torrent = downloadItem.getTorrentDownload();
		
		// also treat as completed when the downloaded bytes reach the total size
		boolean showFilesControls = downloadItem.isCompleted()
				|| (torrent.getTotalSize() != null && torrent.getTotalSize() > 0 && torrent.getTotalSize().equals(
						torrent.getBytesDownloaded()));
		
		if (showFilesControls)
		{
			holder.showFileControls();
		}
		else
		{
			holder.showDownloadControls();
			holder.showPauseResumeButtons(downloadItem.isPaused());
		}
		
		// For finished, cancelled, failed or paused items, speed and seeds read zero. A speed
		// below 0 or equal to Integer.MAX_VALUE also reads zero.
		boolean cleanText = showFilesControls || downloadItem.isCancelled() || downloadItem.isFailed() || downloadItem.isPaused();
		if (cleanText == false && torrent.getSpeed() >= 0 && torrent.getSpeed() < Integer.MAX_VALUE)
			holder.speedView.setText(Utils.formatSpeed(torrent.getSpeed()));
		else
			holder.speedView.setText(Utils.formatSpeed(0));
		
		// The seed count is shown in the view named threadsView.
		if (cleanText == false && torrent.getSeeds() >= 0)
			holder.threadsView.setText(String.valueOf(torrent.getSeeds()));
		else
			holder.threadsView.setText(String.valueOf(0));
		
		// Cancelled, failed and paused items get the inactive bar and the disabled card
		// background. All other states get the active ones.
		if (downloadItem.isCancelled() || downloadItem.isFailed() || downloadItem.isPaused())
		{
			holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.inactive_download_progress_bg));
			UIUtils.setBackground(holder.card, ContextCompat.getDrawable(activity, R.drawable.browser_card_disabled));
		}
		else
		{
			holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.torrents_progress_bg));
			UIUtils.setBackground(holder.card, ContextCompat.getDrawable(activity, R.drawable.browser_card));
		}
	}
	
	private void updateFilesCount(TorrentsViewHolder holder, TorrentDownloadItem downloadItem)
	{
		// A null file array counts as zero, and the button is hidden when there are no files.
		int filesCount = (downloadItem.getTorrentFiles() == null) ? 0 : downloadItem.getTorrentFiles().length;
		String buttonText = activity.getString(R.string.btn_torrent_show_files, filesCount);
		
		holder.showFilesButton.setText(buttonText);
		holder.showFilesButton.setVisibility((filesCount > 0) ? View.VISIBLE : View.GONE);
	}
	
	private void updateTitleAndDescription(TorrentsViewHolder holder, TorrentDownloadItem downloadItem)
	{
		holder.setTitleAndDescription(Utils.obtainFileName(downloadItem, true, true), downloadItem.getDownloadSite());
	}
	
	/**
	 * Each bind refreshes every part of the row, because a recycled row still holds the previous
	 * item's texts and visibility.
	 */
	private void updateView(int position, TorrentsViewHolder holder, TorrentDownloadItem downloadItem)
	{
		updateTitleAndDescription(holder, downloadItem);
		updateCurrentProgress(position, holder, downloadItem);
		updateFilesCount(holder, downloadItem);
		updateDownloadControls(holder, downloadItem);
	}
	
	@Override
	public int getCount()
	{
		return downloadItems.size();
	}
	
	@Override
	public TorrentDownloadItem getItem(int position)
	{
		return (TorrentDownloadItem) downloadItems.getItem(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return getItem(position).getItemId();
	}
	
	public int getItemIndex(DownloadItem downloadItem)
	{
		return downloadItems.getItemIndex(downloadItem);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;
		TorrentsViewHolder holder;
		long curItemId;
		
		curItemId = getItemId(position);
		TorrentDownloadItem downloadItem = getItem(position);
		
		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.torrents_item, parent, false);
			holder = new TorrentsViewHolder(result);
			setListeners(holder);
		}
		else
		{
			holder = (TorrentsViewHolder) result.getTag();
		}
		
		// The id is set on every bind, not only on inflation, so recycled buttons point at the
		// current item. The long is boxed to Long, which the click handlers cast back.
		holder.setItemId(curItemId);
		updateView(position, holder, downloadItem);
		
		return result;
	}
	
	/**
	 * Refreshes a row in place. A null view or a position outside 0 to getCount()-1 is ignored,
	 * and the view must come from getView.
	 */
	public void updateView(View view, int position)
	{
		if (view != null)
		{
			TorrentsViewHolder holder = (TorrentsViewHolder) view.getTag();
			if (position >= 0 && position < getCount())
			{
				updateView(position, holder, getItem(position));
			}
		}
	}
}
