/*
 * Shows the download list, reading items from the shared DownloadItemsHolder in newest-first
 * order. getView inflates or reuses a row and caches its views in a ViewHolder. It then tags each
 * button with the download's id and binds the row through updateValues. A button click reads that
 * id back, looks the item up in the holder again and passes it to DownloadFacade. updateValues
 * shows either the finished-file controls or the live controls (pause or resume, speed, threads,
 * progress), and the public updateValues(View, int) lets a caller refresh a single visible row in
 * place.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.FileDownloadItem;
import com.fenribex.download.core.FileDownload;
import com.fenribex.misc.FileIcons;
import com.fenribex.util.FileUtils;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;
import com.mdm.R;

public class ActiveDownloadsAdapter extends BaseDownloadListAdapter {

	/**
	 * Cached child views of one row, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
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
		View itemView;
	}

	/**
	 * Used as the Context for strings, drawables and the inflater, and as the host for opening
	 * files.
	 */
	private MainActivity activity;
	/**
	 * Shared with the owner of the download map, so this adapter sees additions and removals
	 * without copying.
	 */
	private DownloadItemsHolder items;

	public ActiveDownloadsAdapter(MainActivity activity, DownloadItemsHolder items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * The button's tag is the Long item id set in getView, so the item is looked up again at click
	 * time rather than captured when the row was bound.
	 */
	final void cancelDownload(View view) {
		Long id = (Long) view.getTag();
		DownloadFacade.cancelAndRemove(activity, items.get(id));
	}

	final void clearFile(View view) {
		Long id = (Long) view.getTag();
		DownloadFacade.remove(activity, items.get(id));
	}

	/**
	 * Both the fragment manager and the fragments helper come from the activity, so nothing is
	 * opened when there is no activity.
	 */
	final void openFile(View view) {
		Long id = (Long) view.getTag();
		if (activity != null) {
			Utils.openFile(activity, activity.getSupportFragmentManager(), activity.getFragmentsHelper(), items.get(id));
		}
	}

	final void pauseDownload(View view) {
		Long id = (Long) view.getTag();
		DownloadFacade.pause(items.get(id));
	}

	final void resumeDownload(View view) {
		Long id = (Long) view.getTag();
		DownloadFacade.resume(items.get(id));
	}
	
	/**
	 * Fills the size and progress views from three cases of total size. A positive total (for
	 * example 1000 bytes with 250 downloaded) formats the bytes and the download's own percentage
	 * and animates the bar to that percentage. A total of -1 formats bytes only, blanks the size
	 * and animates the bar to 0. Any other total, including a missing one (read as 0), sets
	 * progress to -1, so no view is touched.
	 */
	private void showCompletedAndSize(int position, ViewHolder holder, FileDownload download) {
		int progress = 0;
		String newSize = null;
		String newProgress = null;
		Long totalSize = null;
		Long bytesDownloaded = null;
		totalSize = download.getTotalSize() == null ? 0 : download.getTotalSize();
		bytesDownloaded = download.getBytesDownloaded() == null ? 0 : download.getBytesDownloaded();
		if (totalSize > 0) {
			newProgress = Utils.formatProgress(activity, bytesDownloaded, download.getProgress(), false);
			newSize = Utils.formatSize(activity, totalSize);
			progress = download.getProgress();
		} else if (totalSize == -1L) {
			newProgress = Utils.formatProgress(activity, bytesDownloaded, -1, true);
			newSize = "";
		} else {
			progress = -1;
		}
		if (newSize != null) {
			holder.fileSize.setText(newSize);
		}
		if (progress >= 0) {
			// Animation is delegated to the inherited animateProgress; the running flag is passed
			// so it can tell a live download from a stopped one.
			animateProgress(position, holder.downloadedSize, holder.progressBar, progress, download.isRunning());
		}
		if (newProgress != null) {
			if (download.isPaused()) {
				newProgress += " - " + activity.getString(R.string.msg_paused);
			}
			holder.downloadedSize.setText(newProgress);
		}
	}

	private void updateValues(int position, ViewHolder holder, FileDownloadItem item) {
		holder.icon.setImageResource(FileIcons.getBigIconIdForFileExt(FileUtils.getExtension(item.getFileName())));
		holder.title.setText(item.getFileName());
		holder.description.setText(item.getDownloadSite());
		
		FileDownload fileDownload = item.getFileDownload();
		// A row counts as finished either from the item's flag or when a known positive total
		// equals the bytes downloaded; requiring the total to be positive keeps 0 == 0 from
		// looking complete.
		boolean isComplete = item.isCompleted() || (fileDownload.getTotalSize() != null && fileDownload.getTotalSize() > 0 && fileDownload.getTotalSize().equals(fileDownload.getBytesDownloaded()));
		if (isComplete) {
			// file download is completed (fully downloaded)
			showCompletedAndSize(position, holder, item.getFileDownload());
			
			holder.downloadControls.setVisibility(View.GONE);
			holder.fileControls.setVisibility(View.VISIBLE);
		} else {
			holder.downloadControls.setVisibility(View.VISIBLE);
			holder.fileControls.setVisibility(View.GONE);
			// Both buttons are re-enabled on every bind because rows are recycled and may still
			// carry state set for another item.
			holder.pauseButton.setEnabled(true);
			holder.resumeButton.setEnabled(true);
	
			if (item.isPaused()) {
				holder.pauseButton.setVisibility(View.GONE);
				holder.resumeButton.setVisibility(View.VISIBLE);
				holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.inactive_download_progress_bg));
				UIUtils.setBackground(holder.itemView, ContextCompat.getDrawable(activity, R.drawable.browser_card_disabled));
			} else {
				holder.resumeButton.setVisibility(View.GONE);
				holder.pauseButton.setVisibility(View.VISIBLE);
				holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.active_downloads_progress_bg));
				UIUtils.setBackground(holder.itemView, ContextCompat.getDrawable(activity, R.drawable.browser_card));
			}
	
			showCompletedAndSize(position, holder, fileDownload);
			
			String newSpeedString;
			String newThreadString;
			
			// Cancelled, failed and paused downloads show 0 for speed and threads whatever the
			// download object still reports.
			boolean inactive = item.isCancelled() || item.isFailed() || item.isPaused();
			// Show active download speed
			long speed = fileDownload.getSpeed();
			// Speeds that are negative or at least Integer.MAX_VALUE are shown as 0.
			if (!inactive && speed >= 0 && speed < Integer.MAX_VALUE) {
				newSpeedString = Utils.formatSpeed(speed);
			} else {
				newSpeedString = Utils.formatSpeed(0);
			}
			// Show current download threads
			long threads = fileDownload.getThreads();
			if (!inactive && threads >= 0) {
				newThreadString = String.valueOf(threads);
			} else {
				newThreadString = String.valueOf(0);
			}
			
			holder.speed.setText(newSpeedString);
			holder.threads.setText(newThreadString);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileDownloadItem getItem(int position) {
		return (FileDownloadItem) items.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the download's own id rather than the position; this is the value stored in the
		// button tags and looked up in the holder.
		return getItem(position).getItemId();
	}
	
	public int getItemIndex(DownloadItem item) {
		return items.getItemIndex(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Click listeners are attached only when a row is first inflated; they read the id from
		// the clicked view's tag, so they stay correct after the row is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.active_downloads_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.downloadControls = convertView.findViewById(R.id.adi_download_controls);
			holder.fileControls = convertView.findViewById(R.id.adi_file_controls);
			holder.icon = convertView.findViewById(R.id.adi_icon);
			holder.title = convertView.findViewById(R.id.adi_title);
			holder.description = convertView.findViewById(R.id.adi_description);
			holder.downloadedSize = convertView.findViewById(R.id.adi_downloaded_size);
			holder.fileSize = convertView.findViewById(R.id.adi_file_size);
			holder.progressBar = convertView.findViewById(R.id.adi_progressbar);
			holder.threads = convertView.findViewById(R.id.adi_threads);
			holder.speed = convertView.findViewById(R.id.adi_speed);
			holder.pauseButton = convertView.findViewById(R.id.button_dl_pause);
			holder.resumeButton = convertView.findViewById(R.id.button_dl_resume);
			holder.cancelButton = convertView.findViewById(R.id.button_dl_cancel);
			holder.openButton = convertView.findViewById(R.id.button_dl_open);
			holder.clearButton = convertView.findViewById(R.id.button_dl_clear);
			holder.pauseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pauseDownload(view);
				}
			});
			holder.resumeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					resumeDownload(view);
				}
			});
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					cancelDownload(view);
				}
			});
			holder.openButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					openFile(view);
				}
			});
			holder.clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					clearFile(view);
				}

			});
			// The row root is kept so updateValues can swap its background between the active and
			// paused cards.
			holder.itemView = convertView;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		long itemId = getItemId(position);
		FileDownloadItem item = getItem(position);
		// Tags must be reset on every bind because a recycled row's buttons still hold the
		// previous item's id.
		holder.pauseButton.setTag(itemId);
		holder.resumeButton.setTag(itemId);
		holder.cancelButton.setTag(itemId);
		holder.openButton.setTag(itemId);
		holder.clearButton.setTag(itemId);
		updateValues(position, holder, item);
		return convertView;
	}

	/**
	 * Refreshes a row already on screen without a full notify; the view must come from getView
	 * (its tag is a ViewHolder), and a null view or a position outside 0..count-1 is ignored.
	 */
	public void updateValues(View view, int position) {
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (position >= 0 && position < getCount()) {
				FileDownloadItem item = getItem(position);
				updateValues(position, holder, item);
			}
		}
	}
}
