/*
 * Binds the generic processor to one FileDownloadItem and builds a FileDownloadTask from the
 * item's URL, path, cookies and credentials. Each hook first calls super to set the Status, then
 * updates the item's FileDownload: its speed, threads, progress and state. The failed and stopped
 * hooks free both the native data and the handle, while the completed hook frees only the handle.
 */
package com.fenribex.download;

import android.text.TextUtils;

import com.fenribex.download.core.FileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.util.WebUtils;

import java.io.File;
import java.util.Date;

/**
 * Runs a single-file download and mirrors each status change into its FileDownload. The two hooks
 * pass the item on to notifyDownloadItemProgressUpdated and notifyDownloadItemStateChanged, which
 * DownloadManager's subclasses override.
 */
public class FileDownloadProcessor extends DownloadProcessor
{
	/**
	 * The item's id is used as the processor id, and its FileDownload is the model every hook
	 * updates.
	 */
	private FileDownloadItem fileDownloadItem;
	
	public FileDownloadProcessor(FileDownloadItem fileDownloadItem)
	{
		this.fileDownloadItem = fileDownloadItem;
	}

	public FileDownloadItem getFileDownloadItem()
	{
		return fileDownloadItem;
	}
	
	@Override
	public long getId()
	{
		return fileDownloadItem.getItemId();
	}

	@Override
	public DownloadType getType()
	{
		return DownloadType.FILE;
	}

	@Override
	protected DownloadTask newDownloadTask()
	{
		// Stays null when the item has no URL, which makes create fail the download.
		DownloadTask result = null;
		final String url = fileDownloadItem.getFileUrl();
		if(url != null)
		{
			String downloadPath = fileDownloadItem.getLocalPath();
			if(downloadPath == null)
				downloadPath = Storage.instance.getBaseDownloadsDirPath(); 
			new File(downloadPath).mkdirs();
			final String cookies = WebUtils.getCookies(url);
			result = new FileDownloadTask(url, downloadPath, cookies, fileDownloadItem.getUserName(), fileDownloadItem.getPassword());
		}
		return result;
	}
	
	/**
	 * A failure can happen before any task exists, so the native data and handle are freed only
	 * when a task is present, and listeners are notified after that.
	 */
	public void onError()
	{
		super.onError();
		final FileDownloadTask task = (FileDownloadTask)getDownloadTask();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		fileDownload.setSpeed(0);
		fileDownload.setThreads(0);
		fileDownload.setFailed();
		if(task != null)
		{
			task.destroyData();
			task.destroy();
		}
		onTaskStateChanged();
	}
	
	protected void onTaskCompleted()
	{
		super.onTaskCompleted();
		final FileDownloadTask task = (FileDownloadTask)getDownloadTask();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		task.readProgress(fileDownload, false, false);
		fileDownload.setSpeed(0);
		fileDownload.setThreads(0);
		// When the total is known and positive and not below the downloaded count, the count is
		// raised to the total: 980 of 1000 becomes 1000 of 1000, while 1200 of 1000 is left as it
		// is.
		if(fileDownload.getTotalSize() != null && fileDownload.getTotalSize() > 0)
			if(fileDownload.getBytesDownloaded() != null && fileDownload.getTotalSize() >= fileDownload.getBytesDownloaded())
				fileDownload.setBytesDownloaded(fileDownload.getTotalSize());
		final String fileName = task.readTaskFileName();
		if(!TextUtils.isEmpty(fileName))
			fileDownload.setFileName(fileName);
		// localPath stays null unless the stored directory is valid and a file name was reported.
		// The two are joined by plain concatenation, so the directory has to end with a separator
		// for the result to name the file.
		String localPath = null;
		if(Utils.isValidDownloadDir(fileDownload.getLocalPath()))
		{
			if(!TextUtils.isEmpty(fileName))
			{
				localPath = fileDownload.getLocalPath() + fileName;
			}
		}
		fileDownload.setFinished(new Date());
		// Replaces the directory with the full file path, or with null when no path could be
		// built.
		fileDownload.setLocalPath(localPath);
		fileDownload.setCompleted();
		if(fileDownload.isProgressChanged(true, true))
			onTaskProgressUpdated();
		// Only the handle is destroyed, so the downloaded data is kept.
		task.destroy();
		onTaskStateChanged();
	}
	
	protected void onTaskCreated()
	{
		super.onTaskCreated();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		// Stores the default directory that newDownloadTask fell back to and saves it, so that
		// onTaskCompleted has a directory to join the file name to.
		if(fileDownload.getLocalPath() == null)
		{
			fileDownload.setLocalPath(Storage.instance.getBaseDownloadsDirPath());
			fileDownload.updateToDb();
		}
	}
	
	protected void onTaskPaused()
	{
		super.onTaskPaused();
		final FileDownloadTask task = (FileDownloadTask)getDownloadTask();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		task.readProgress(fileDownload, false, false);
		fileDownload.setSpeed(0);
		fileDownload.setThreads(0);
		// The native task is kept alive here so that resume can continue it.
		fileDownload.setPaused();
		if(fileDownload.isProgressChanged(true, true))
			onTaskProgressUpdated();
		onTaskStateChanged();
	}
	
	public void onTaskProgressUpdated()
	{
		notifyDownloadItemProgressUpdated(fileDownloadItem);
	}
	
	protected void onTaskResumed()
	{
		super.onTaskResumed();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		fileDownload.setRunning();
		onTaskStateChanged();
	}
	
	protected void onTaskStarted()
	{
		super.onTaskStarted();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		fileDownload.setRunning();
		onTaskStateChanged();
	}
	
	public void onTaskStateChanged()
	{
		notifyDownloadItemStateChanged(fileDownloadItem);
	}
	
	protected void onTaskStopped()
	{
		super.onTaskStopped();
		final FileDownloadTask task = (FileDownloadTask)getDownloadTask();
		final FileDownload fileDownload = fileDownloadItem.getFileDownload();
		task.readProgress(fileDownload, false, false);
		fileDownload.setSpeed(0);
		fileDownload.setThreads(0);
		if(fileDownload.isProgressChanged(true, true))
			onTaskProgressUpdated();
		// Unlike completion, a stop also discards the task's native data before freeing the
		// handle.
		task.destroyData();
		task.destroy();
		onTaskStateChanged();
	}

	/**
	 * Runs on ticks divisible by 5 but not by 20, such as 5, 10 and 65. It reads with both flags
	 * false and notifies only when isProgressChanged(false, false) reports a change.
	 */
	@Override
	protected void readFrequentProgress()
	{
		final FileDownloadTask task = (FileDownloadTask)getDownloadTask();
		task.readProgress(fileDownloadItem.getFileDownload(), false, false);
		if(fileDownloadItem.getFileDownload().isProgressChanged(false, false))
			onTaskProgressUpdated();
	}

	/**
	 * Runs on ticks divisible by 20 but not by 100, such as 20, 40 and 60, with both flags true.
	 * Ticks divisible by 100 go to readInfrequentProgress, which this class leaves empty, so no
	 * progress is read on those ticks.
	 */
	@Override
	protected void readMediumFrequencyProgress()
	{
		final FileDownloadTask task = (FileDownloadTask)getDownloadTask();
		task.readProgress(fileDownloadItem.getFileDownload(), true, true);
		if(fileDownloadItem.getFileDownload().isProgressChanged(true, true))
			onTaskProgressUpdated();
	}
}
