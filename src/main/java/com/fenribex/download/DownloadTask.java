/*
 * Wraps one native download handle made through the JNI Wrapper. create builds a native options
 * object holding the source under a caller-chosen key, the download path, an optional thread cap
 * and any extras from setTaskOptions. It then keeps the handle that createTask returns, and the
 * later control and read calls pass that handle to the matching Wrapper function. The progress and
 * thread readers fill a shared long buffer and copy its values into the given model objects.
 */
package com.fenribex.download;

import com.fenribex.download.core.DownloadProgress;
import com.fenribex.download.core.FileDownload;
import com.fenribex.jni.Buffers;
import com.fenribex.jni.IntRef;
import com.fenribex.jni.Wrapper;
import com.fenribex.util.Logger;

public abstract class DownloadTask
{
	/**
	 * Option name under which source is passed in create; set by the constructor.
	 */
	private String sourceKey;
	private String source;
	private String downloadPath;
	/**
	 * Null until create gets past every option step. DownloadProcessor checks it to detect a
	 * failed create, and destroy and destroyData skip the native call while it is null.
	 */
	private Long taskRef;
	private long taskState;
	private int maxThreads;
	
	public static boolean isError(long value)
	{
		return Wrapper.isError(value);
	}
	
	public static long setOptionI(long options, String name, long value)
	{
		return Wrapper.setOptionI(options, name, value);
	}

	public static long setOptionS(long options, String name, String value)
	{
		return Wrapper.setOptionS(options, name, value);
	}

	public abstract DownloadType getType();
	
	public DownloadTask(String sourceKey, String source, String downloadPath)
	{
		this.sourceKey = sourceKey;
		this.source = source;
		this.downloadPath = downloadPath;
	}
	
	/**
	 * Each failed step logs and returns without touching taskRef, so a first call that fails
	 * leaves it null.
	 */
	public void create()
	{
		Logger.i("mg_wrapper", "Creating download task...");
		
		long options = Wrapper.createOptions();
		if(isError(options))
		{
			Logger.e("mg_wrapper", "Cannot create task options");
			return;
		}
		if(isError(Wrapper.setOptionS(options, sourceKey, source)))
		{
			Logger.e("mg_wrapper", "Cannot set task URL");
			return;
		}
		if(isError(Wrapper.setOptionS(options, "filepath", downloadPath)))
		{
			Logger.e("mg_wrapper", "Cannot set task download path");
			return;
		}
		// A value of zero or below leaves max_threads unset.
		if(maxThreads > 0)
		{
			if(isError(Wrapper.setOptionI(options, "max_threads", maxThreads)))
			{
				Logger.e("mg_wrapper", "Cannot set task max threads");
				return;
			}
		}
		// Subclasses add their own options here; a result that isError rejects aborts creation.
		if(isError(setTaskOptions(options)))
		{
			Logger.e("mg_wrapper", "Cannot set task options");
			return;
		}
		taskRef = Wrapper.createTask(options);
		Logger.i("mg_wrapper", "Download task ref: " + taskRef);
	}
	
	public void destroy()
	{
		if(getTaskRef() != null)
		{
			Wrapper.destroyTask(getTaskRef());
		}
	}
	
	public void destroyData()
	{
		if(getTaskRef() != null)
		{
			Wrapper.destroyTaskData(getTaskRef());
		}
	}
	
	public Long getTaskRef()
	{
		return taskRef;
	}
	
	public long getTaskState()
	{
		return taskState;
	}
	
	public void pause()
	{
		Wrapper.pauseTask(getTaskRef());
	}
	
	protected String readTaskFileName()
	{
		return Wrapper.getTaskFileName(getTaskRef());
	}

	protected long readTaskInfoItemsCount(long infoSnapshot)
	{
		return Wrapper.getTaskInfoItemsCount(infoSnapshot);
	}

	protected long readTaskInfoSnapshot()
	{
		return Wrapper.getTaskInfoSnapshot(getTaskRef());
	}
	
	protected void readTaskProgress(DownloadProgress progress, boolean readSpeed)
	{
		// The buffer comes from a shared instance, so its first three slots are cleared before
		// each call. Slot 0 holds bytes downloaded, slot 1 the total size and slot 2 the speed,
		// which is copied only when readSpeed is true.
		final long[] values = Buffers.getInstance().getLongArrayBuffer();
		values[0] = 0;
		values[1] = 0;
		values[2] = 0;
		final long result = Wrapper.getTaskProgress(getTaskRef(), values, readSpeed);
		if(!Wrapper.isError(result))
		{
			progress.setBytesDownloaded(values[0]);
			progress.setTotalSize(values[1]);
			if(readSpeed)
				progress.setSpeed(values[2]);
		}
		else
		{
			Logger.e("mg_wrapper", "Could not read task progress " + taskRef);
		}
	}
	
	/**
	 * Keeps the value so getTaskState can return the last state read without a native call.
	 */
	public long readTaskState()
	{
		taskState = Wrapper.getTaskState(taskRef);
		return taskState;
	}

	protected void readTaskThreads(FileDownload fileDownload)
	{
		// Slot 0 is cleared first, so the copied count is 0 if the native call does not write it.
		final long[] values = Buffers.getInstance().getLongArrayBuffer();
		values[0] = 0;
		Wrapper.getTaskThreads(getTaskRef(), values);
		fileDownload.setThreads(values[0]);
	}

	protected long readTorrentFilesNames(long infoSnapshot, byte[] buf, IntRef lengthRef)
	{
		return Wrapper.getTorrentFilesNames(infoSnapshot, buf, lengthRef);
	}

	protected long readTorrentFilesProgress(long infoSnapshot, long[] progress)
	{
		return Wrapper.getTorrentFilesProgress(infoSnapshot, progress);
	}

	protected long readTorrentFilesSizes(long infoSnapshot, long[] sizes)
	{
		return Wrapper.getTorrentFilesSizes(infoSnapshot, sizes);
	}

	protected long readTorrentSeedsPeers(long[] seedsPeers)
	{
		return Wrapper.getTorrentSeedsPeers(getTaskRef(), seedsPeers);
	}

	public void resume()
	{
		Wrapper.resumeTask(getTaskRef());
	}
	
	public void setMaxThreads(int maxThreads)
	{
		this.maxThreads = maxThreads;
	}
	
	/**
	 * The default adds nothing and returns 0.
	 */
	protected long setTaskOptions(long options)
	{
		return 0;
	}
	
	public void start()
	{
		Logger.i("mg_wrapper", "Starting download task...");
		final long result = Wrapper.startTask(taskRef);
		Logger.i("mg_wrapper", "Download task start result:" + result);
	}
	
	public void stop()
	{
		Wrapper.stopTask(getTaskRef());
	}

	public void waitFor()
	{
		Wrapper.waitForTask(getTaskRef());
	}
}
