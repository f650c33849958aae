package com.fenribex.download;

import com.fenribex.download.core.DownloadProgress;
import com.fenribex.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the downloads on THREADS_COUNT worker threads, so at most that many are active at once.
 * A worker takes a processor that has ops waiting or, failing that, the next ready item through
 * getNextDownloadProcessor(), and calls process() on it every POLL_INTERVAL ms while it is active.
 * A paused processor keeps its task but no thread until an op wakes it; a stopped, failed or
 * finished one is cleaned up.
 *
 * pause, resume and stop come from other threads. Their ops wait here and the driving worker
 * hands them to the processor with enqueueOp, one before each process() call, so only that
 * thread touches the processor. The worker runs process() and getNextDownloadProcessor() outside
 * the lock: both reach the listeners, which in turn call in here.
 */
public abstract class DownloadController {

	private static final int THREADS_COUNT = 3;
	// Progress reads count ticks: every 5th tick (250 ms) bytes, every 20th (1 s) speed.
	private static final long POLL_INTERVAL = 50;

	private final Object lock = new Object();
	// every live processor with its ops not yet handed over
	private final Map<DownloadProcessor, LinkedList<DownloadProcessor.Operation>> processors = new LinkedHashMap<DownloadProcessor, LinkedList<DownloadProcessor.Operation>>();
	// processors a worker is driving
	private final Set<DownloadProcessor> driven = new HashSet<DownloadProcessor>();
	// processors without a worker that have ops waiting
	private final LinkedList<DownloadProcessor> woken = new LinkedList<DownloadProcessor>();
	private boolean scanNeeded;
	private Thread[] threads;

	protected abstract DownloadProcessor getDownloadProcessor(DownloadType type, long itemId);

	protected abstract DownloadProcessor getNextDownloadProcessor();

	/**
	 * Forgets a processor that has ended.
	 */
	protected void cleanDownloadProcessor(DownloadProcessor proc) {
		synchronized (lock) {
			processors.remove(proc);
		}
	}

	/**
	 * Starts the workers on the first call, and has an idle one look for a ready item.
	 */
	public void notifyThreads() {
		synchronized (lock) {
			if (threads == null) {
				threads = new Thread[THREADS_COUNT];
				for (int i = 0; i < threads.length; i++) {
					threads[i] = new Worker(i + 1);
					threads[i].start();
				}
			}
			scanNeeded = true;
			lock.notifyAll();
		}
	}

	public void pause(DownloadType type, long itemId) {
		enqueueOp(findProcessor(type, itemId), DownloadProcessor.Operation.PAUSE);
	}

	/**
	 * A paused processor is resumed. A paused item without one (paused before a restart, or
	 * never started) is made ready again and gets a new processor, which creates and starts its
	 * task, so the engine carries on with the data already downloaded.
	 */
	public void resume(DownloadItem item) {
		DownloadProcessor proc = findProcessor(item.getType(), item.getItemId());
		if (proc != null) {
			// A PENDING processor creates and starts its task on its own.
			if (proc.getStatus() != DownloadProcessor.Status.PENDING) {
				enqueueOp(proc, DownloadProcessor.Operation.RESUME);
			}
		} else if (item.isPaused()) {
			item.setReady();
			proc = getDownloadProcessor(item.getType(), item.getItemId());
			if (proc != null) {
				synchronized (lock) {
					processors.put(proc, new LinkedList<DownloadProcessor.Operation>());
					woken.add(proc);
				}
				notifyThreads();
			}
		}
	}

	/**
	 * Cancels the item's task, if it has one: the engine stops it and drops its data.
	 */
	public void stop(DownloadItem item) {
		DownloadProcessor proc = findProcessor(item.getType(), item.getItemId());
		if (proc != null) {
			proc.setCanceled();
			enqueueOp(proc, DownloadProcessor.Operation.STOP);
		}
	}

	public void addProgressReadLevels(ProgressReadLevel[] readLevels) {
		for (DownloadProcessor proc : getProcessors()) {
			proc.addProgressReadLevels(readLevels);
		}
	}

	public void removeProgressReadLevels(ProgressReadLevel[] readLevels) {
		for (DownloadProcessor proc : getProcessors()) {
			proc.removeProgressReadLevels(readLevels);
		}
	}

	/**
	 * Sums the active downloads. A total of -1 means some active download has no known size.
	 */
	public DownloadsSnapshot getSnapshot() {
		int active = 0;
		DownloadType topType = null;
		long downloaded = 0;
		long total = 0;
		long speed = 0;
		boolean unknownTotal = false;
		for (DownloadProcessor proc : getProcessors()) {
			if (proc.isActive()) {
				DownloadProgress progress = getDownloadProgress(proc);
				active++;
				if (topType == null) {
					topType = proc.getType();
				}
				if (progress.getBytesDownloaded() != null) {
					downloaded += progress.getBytesDownloaded();
				}
				Long size = progress.getTotalSize();
				if (size == null || size <= 0) {
					unknownTotal = true;
				} else {
					total += size;
				}
				speed += progress.getSpeed();
			}
		}
		return new DownloadsSnapshot(active, topType, downloaded, unknownTotal ? -1 : total, speed);
	}

	private static DownloadProgress getDownloadProgress(DownloadProcessor proc) {
		if (proc instanceof FileDownloadProcessor) {
			return ((FileDownloadProcessor) proc).getFileDownloadItem().getFileDownload();
		}
		return ((TorrentDownloadProcessor) proc).getTorrentDownloadItem().getTorrentDownload();
	}

	private List<DownloadProcessor> getProcessors() {
		synchronized (lock) {
			return new ArrayList<DownloadProcessor>(processors.keySet());
		}
	}

	private DownloadProcessor findProcessor(DownloadType type, long itemId) {
		synchronized (lock) {
			for (DownloadProcessor proc : processors.keySet()) {
				if (proc.getType() == type && proc.getId() == itemId) {
					return proc;
				}
			}
		}
		return null;
	}

	private void enqueueOp(DownloadProcessor proc, DownloadProcessor.Operation op) {
		synchronized (lock) {
			if (proc == null || !processors.containsKey(proc)) {
				return;
			}
			processors.get(proc).add(op);
			if (!driven.contains(proc) && !woken.contains(proc)) {
				woken.add(proc);
			}
			lock.notifyAll();
		}
	}

	/**
	 * Waits for work: a woken processor first, else a scan for the next ready item. Returns null
	 * when the scan finds none.
	 */
	private DownloadProcessor takeProcessor() throws InterruptedException {
		synchronized (lock) {
			while (woken.isEmpty() && !scanNeeded) {
				lock.wait();
			}
			if (!woken.isEmpty()) {
				DownloadProcessor proc = woken.removeFirst();
				driven.add(proc);
				return proc;
			}
			scanNeeded = false;
		}
		DownloadProcessor proc;
		try {
			proc = getNextDownloadProcessor();
		} catch (RuntimeException e) {
			// The lists are changed on the main thread while a worker scans them. Look again.
			Logger.e("mg_download", "Scan for the next download failed", e);
			Thread.sleep(POLL_INTERVAL);
			synchronized (lock) {
				scanNeeded = true;
			}
			return null;
		}
		if (proc != null) {
			synchronized (lock) {
				processors.put(proc, new LinkedList<DownloadProcessor.Operation>());
				driven.add(proc);
				// there may be more ready items for the other workers
				scanNeeded = true;
				lock.notifyAll();
			}
		}
		return proc;
	}

	/**
	 * Calls process() until the processor is inactive with no op waiting. It then stays (paused)
	 * or is cleaned up, and the worker looks for the next ready item.
	 */
	private void drive(DownloadProcessor proc, Thread thread) throws InterruptedException {
		while (true) {
			DownloadProcessor.Operation op;
			synchronized (lock) {
				op = processors.get(proc).poll();
			}
			if (op != null) {
				proc.enqueueOp(op);
			}
			proc.process(thread);
			synchronized (lock) {
				if (!proc.isActive() && processors.get(proc).isEmpty()) {
					driven.remove(proc);
					scanNeeded = true;
					if (proc.getStatus() != DownloadProcessor.Status.PAUSED) {
						Logger.i("mg_download", thread.getName() + " done with #" + proc.getId() + " {" + proc.getStatus() + "}");
						cleanDownloadProcessor(proc);
					}
					return;
				}
			}
			Thread.sleep(POLL_INTERVAL);
		}
	}

	private class Worker extends Thread {

		Worker(int number) {
			super("DownloadThread-" + number);
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (true) {
					DownloadProcessor proc = takeProcessor();
					if (proc != null) {
						drive(proc, this);
					}
				}
			} catch (InterruptedException e) {
				Logger.i("mg_download", getName() + " interrupted");
			}
		}
	}
}
