/*
 * Drives one download through a Status machine that a caller advances by calling process again and
 * again with a worker thread. Each call takes at most one queued Operation and applies it only if
 * the current Status allows it. It then either queues the next step (CREATE from PENDING, START
 * from CREATED) or polls the native task state and maps it onto a new Status through the onTask
 * hooks, which subclasses extend. Progress reads are spaced out by a tick counter and gated by
 * per-level request counts. The DownloadTask is built on the first create by the subclass's
 * newDownloadTask.
 */
package com.fenribex.download;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenribex.MainApplication;
import com.fenribex.jni.Wrapper;
import com.fenribex.util.Logger;

import java.util.LinkedList;

public abstract class DownloadProcessor
{
	/**
	 * Subclass factory for the task; returning null makes create fail the download.
	 */
	protected abstract DownloadTask newDownloadTask();

	/**
	 * process reads this to decide both whether a dequeued operation applies and which follow-up
	 * step to take.
	 */
	private Status status;
	/**
	 * FIFO of pending operations, drained at most one per process call; it is a raw type, so
	 * polled entries are cast back to Operation.
	 */
	private LinkedList operations;
	private DownloadTask task;
	/**
	 * One counter per ProgressReadLevel, indexed by ordinal; a level is on while its count is
	 * above zero, so several requesters can share a level and it stays on until each has removed
	 * it.
	 */
	private byte[] progressReadLevelCounts;
	private Thread thread;
	/**
	 * Once set, a RUNNING native state no longer moves STARTING to STARTED; processTaskNativeState
	 * stops the task instead.
	 */
	private boolean canceled;
	/**
	 * Advanced only by readProgress, so it stands still outside the running states; while it rests
	 * on a multiple of 1000, the native state is logged on every poll.
	 */
	private long tickCount;
	
	public DownloadProcessor()
	{
		status = Status.PENDING;
		operations = new LinkedList();
		progressReadLevelCounts = new byte[ProgressReadLevel.values().length];
		for(int i = 0; i < progressReadLevelCounts.length; i++)
			progressReadLevelCounts[i] = 0;
	}
	
	public abstract long getId();
	public abstract DownloadType getType();

	/**
	 * Each listed level adds one to its counter, so a level listed twice needs two removals before
	 * it turns off.
	 */
	public synchronized void addProgressReadLevels(ProgressReadLevel[] readLevels)
	{
		for(ProgressReadLevel readLevel : readLevels)
			progressReadLevelCounts[readLevel.ordinal()]++;
	}
	
	/**
	 * LinkedList.offer always returns true.
	 */
	public boolean enqueueOp(Operation op)
	{
		return operations.offer(op);
	}

	/**
	 * The task is built and configured on the first call only; later calls reuse it. The move from
	 * CREATING to CREATED happens later, when processTaskNativeState sees the native CREATED
	 * state.
	 */
	public void create()
	{
		setStatus(Status.CREATING);
		Logger.i("mg_download", "DownloadProcessor.create()");
		if(task == null)
		{
			task = newDownloadTask();
			if(task == null)
			{
				Logger.e("mg_download", "Cannot create download task #" + getId());
				onError();
				return;
			}
			// The thread count comes from the default shared preferences key threads; the default
			// 0 makes DownloadTask.create leave max_threads unset.
			int maxThreads = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()).getInt("threads", 0);
			task.setMaxThreads(maxThreads);
		}
		task.create();
		// A failed native create leaves no handle; the download ends FAILED instead of polling it.
		if(task.getTaskRef() == null)
		{
			Logger.e("mg_download", "Cannot create native task #" + getId());
			onError();
		}
	}
	
	public Thread getCurrentThread()
	{
		return thread;
	}
	
	public DownloadTask getDownloadTask()
	{
		return task;
	}

	public Status getStatus()
	{
		return status;
	}

	public synchronized boolean hasProgressReadLevel(ProgressReadLevel progressReadLevel)
	{
		return progressReadLevelCounts[progressReadLevel.ordinal()] > 0;
	}

	/**
	 * PENDING, CANCELED and every transitional state count as active; only PAUSED, STOPPED, FAILED
	 * and FINISHED do not.
	 */
	public boolean isActive()
	{
		return
		(
			status != Status.PAUSED &&
			status != Status.STOPPED &&
			status != Status.FAILED &&
			status != Status.FINISHED
		);
	}
	
	/**
	 * The base hooks only record the status; subclasses call super first and then update their own
	 * model.
	 */
	protected void onError()
	{
		setStatus(Status.FAILED);
	}

	protected void onTaskCompleted()
	{
		setStatus(Status.FINISHED);
	}
	
	protected void onTaskCreated()
	{
		setStatus(Status.CREATED);
	}

	protected void onTaskPaused()
	{
		setStatus(Status.PAUSED);
	}
	
	protected void onTaskResumed()
	{
		setStatus(Status.RESUMED);
	}

	protected void onTaskStarted()
	{
		setStatus(Status.STARTED);
	}
	
	protected void onTaskStopped()
	{
		setStatus(Status.STOPPED);
	}
	
	public void pause()
	{
		setStatus(Status.PAUSING);
		Logger.i("mg_download", "DownloadProcessor.pause()");
		task.pause();
	}
	
	/**
	 * Stores the calling thread so that processTaskNativeState can log its name.
	 */
	public void process(Thread thread)
	{
		this.thread = thread;
		
		final String threadName = thread.getName();
		// An operation whose status check fails is dropped, not requeued.
		final Operation op = (Operation)operations.poll(); 
		if(op != null)
		{
			Logger.i("mg_download", threadName + " pending " + op + " to #" + getId() + " {" + status + "}");
			switch(op)
			{
				case CREATE:
					if(status == Status.PENDING)
					{
						Logger.i("mg_download", threadName + " creating #" + getId());
						create();
					}
					break;
				case START:
					if(status == Status.CREATED)
					{
						Logger.i("mg_download", threadName + " starting #" + getId());
						start();
					}
					break;
				case PAUSE:
					if(status == Status.STARTED || status == Status.RESUMED)
					{
						Logger.i("mg_download", threadName + " pausing #" + getId());
						pause();
					}
					break;
				case RESUME:
					// A PENDING processor has no task yet; it creates and starts one on its own.
					if(status == Status.PAUSED)
					{
						Logger.i("mg_download", threadName + " resuming #" + getId());
						resume();
					}
					break;
				case STOP:
					// STOP is applied from STARTED, PAUSED, RESUMED or CANCELED, but not while a
					// transition such as STARTING or PAUSING is still pending.
					if(status == Status.STARTED || status == Status.PAUSED || status == Status.RESUMED || status == Status.CANCELED)
					{
						Logger.i("mg_download", threadName + " stopping #" + getId());
						stop();
					}
					break;
			}
		}
		
		// A new processor needs four calls to start: call 1 queues CREATE, call 2 creates it and
		// polls until the native side reports CREATED, call 3 queues START, and call 4 starts it.
		// PAUSED, STOPPED, FAILED, FINISHED and CANCELED fall through with nothing to do.
		switch(status)
		{
			case PENDING:
				enqueueOp(Operation.CREATE);
				break;
			case CREATING:
			case STARTING:
			case STARTED:
			case PAUSING:
			case RESUMING:
			case RESUMED:
			case STOPPING:
				processTaskNativeState();
				break;
			case CREATED:
				enqueueOp(Operation.START);
				break;
		}
	}

	/**
	 * Reads the native state once and changes the status only when that state completes the
	 * transition in progress. A state matching none of the four known constants fails the
	 * download.
	 */
	private void processTaskNativeState()
	{
		final String threadName = thread.getName();
		final int taskState = readTaskState();
		if(tickCount % 1000 == 0)
		{
			Logger.i("mg_download", threadName + " reading state #" + getId() + ": " + taskState);
		}
		if(taskState == Wrapper.DLNTASKSTATECREATED())
		{
			if(status == Status.CREATING)
			{
				onTaskCreated();
				Logger.i("mg_download", threadName + " task created #" + getId());
			}
		}
		else if(taskState == Wrapper.DLNTASKSTATERUNNING())
		{
			if(canceled)
			{
				// While canceled, the stop waits until the status is still STARTING and the task
				// reports a non-empty file name; in any other status the running task is left
				// alone here.
				if(status == Status.STARTING && !TextUtils.isEmpty(task.readTaskFileName()))
				{
					Logger.i("mg_download", threadName + " stopping #" + getId());
					stop();
				}
			}
			else
			{
				if(status == Status.STARTING)
				{
					onTaskStarted();
					Logger.i("mg_download", threadName + " task started #" + getId());
				}
				if(status == Status.RESUMING)
				{
					onTaskResumed();
					Logger.i("mg_download", threadName + " task resumed #" + getId());
				}
				// Progress is not read while a pause or stop is pending.
				if(status != Status.PAUSING && status != Status.STOPPING)
					readProgress();
			}
		}
		else if(taskState == Wrapper.DLNTASKSTATEPAUSED())
		{
			if(status == Status.PAUSING)
			{
				onTaskPaused();
				Logger.i("mg_download", threadName + " task paused #" + getId());
			}
		}
		else if(taskState == Wrapper.DLNTASKSTATEFINISHED())
		{
			// Native FINISHED means stopped if a stop was requested and completed otherwise, so a
			// task that finishes while PAUSING is reported as completed.
			if(status == Status.STOPPING)
			{
				onTaskStopped();
				Logger.i("mg_download", threadName + " task stopped #" + getId());
			}
			else
			{
				onTaskCompleted();
				Logger.i("mg_download", threadName + " task finished #" + getId());
			}
		}
		else
		{
			Logger.i("mg_download", threadName + " unknown task state #" + getId());
			onError();
		}
	}

	protected void readFilesFrequentProgress()
	{
	}

	protected void readFilesInfrequentProgress()
	{
	}

	protected void readFilesMediumFrequencyProgress()
	{
	}

	protected void readFrequentProgress()
	{	
	}
	
	protected void readInfrequentProgress()
	{
	}
	
	protected void readMediumFrequencyProgress()
	{
	}
	
	/**
	 * Within each level the checks run from longest period to shortest and exclude each other: at
	 * tick 100 only the infrequent read runs, at 40 only the medium one, at 15 only the frequent
	 * one, and at 7 none. Task info runs on every tenth tick on its own schedule.
	 */
	public void readProgress()
	{
		if(hasProgressReadLevel(ProgressReadLevel.TASK_PROGRESS))
		{
			if(tickCount % 100 == 0)
			{
				readInfrequentProgress();
			}
			else if(tickCount % 20 == 0)
			{
				readMediumFrequencyProgress();
			}
			else if(tickCount % 5 == 0)
			{
				readFrequentProgress();
			}
		}
		if(hasProgressReadLevel(ProgressReadLevel.TASK_INFO))
		{
			if(tickCount % 10 == 0)
			{
				readTaskInfo();
			}
		}
		if(hasProgressReadLevel(ProgressReadLevel.TASK_FILES_PROGRESS))
		{
			if(tickCount % 100 == 0)
			{
				readFilesInfrequentProgress();
			}
			else if(tickCount % 20 == 0)
			{
				readFilesMediumFrequencyProgress();
			}
			else if(tickCount % 5 == 0)
			{
				readFilesFrequentProgress();
			}
		}
		// Incremented after the reads, so the first call, at tick 0, runs the infrequent reads.
		tickCount++;
	}
	
	protected void readTaskInfo()
	{
	}
	
	/**
	 * Narrows the native long state to int so it can be compared with the Wrapper constants.
	 */
	public int readTaskState()
	{
		return (int)task.readTaskState();
	}
	
	/**
	 * Undoes an earlier addProgressReadLevels call with the same levels.
	 */
	public synchronized void removeProgressReadLevels(ProgressReadLevel[] readLevels)
	{
		for(ProgressReadLevel readLevel : readLevels)
			progressReadLevelCounts[readLevel.ordinal()]--;
	}
	
	public void resume()
	{
		setStatus(Status.RESUMING);
		Logger.i("mg_download", "DownloadProcessor.resume()");
		task.resume();
	}

	/**
	 * Only sets the flag; the stop itself is issued from processTaskNativeState.
	 */
	public void setCanceled()
	{
		canceled = true;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}
	
	public void start()
	{
		setStatus(Status.STARTING);
		Logger.i("mg_download", "DownloadProcessor.start()");
		task.start();
	}
	
	public void stop()
	{
		setStatus(Status.STOPPING);
		Logger.i("mg_download", "DownloadProcessor.stop()");
		task.stop();
	}

	/**
	 * DownloadManager's processors pass these on to its listeners and notification manager.
	 */
	public void notifyDownloadItemProgressUpdated(DownloadItem item)
	{
	}

	public void notifyDownloadItemStateChanged(DownloadItem item)
	{
	}

	public enum Status
	{
		PENDING, CREATING, CREATED, STARTING, STARTED, PAUSING, PAUSED, RESUMING, RESUMED, STOPPING, STOPPED, FAILED, FINISHED, CANCELED
	}

	/**
	 * Requests queued through enqueueOp and applied by process, each only from the statuses listed
	 * in its case there.
	 */
	public enum Operation
	{
		CREATE, START, PAUSE, RESUME, STOP
	}
}
