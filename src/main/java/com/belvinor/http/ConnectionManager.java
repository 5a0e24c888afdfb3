/*
 * Runs Runnables with a cap on how many run at once, using one process-wide instance whose two
 * lists are guarded by its monitor. push queues a Runnable and startNext fills free slots in FIFO
 * order. A running Runnable must pass itself to didComplete to free its slot.
 */
package com.belvinor.http;

import java.util.ArrayList;

/**
 * Queue of requests. At most MAX_CONNECTIONS run at once, each on its own thread; a finished
 * request reports didComplete, which starts the next one in line.
 */
public class ConnectionManager {

	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance;

	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		startNext();
	}

	public synchronized void didComplete(Runnable runnable) {
		// Removal is by equals; a Runnable no longer in active, for example after
		// clearAllRequests, is ignored, but the call still starts waiting work.
		active.remove(runnable);
		startNext();
	}

	/**
	 * Drops the waiting requests and forgets the running ones, so that requests which end
	 * without didComplete do not hold a place. Running threads are not stopped.
	 */
	public synchronized void clearAllRequests() {
		queue.clear();
		active.clear();
	}

	private void startNext() {
		// Only reached with the monitor held. Example: with 5 active and 2 queued, nothing starts
		// until didComplete drops active to 4; then one of the queued starts.
		while (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			Runnable next = queue.remove(0);
			active.add(next);
			// The thread starts while the lock is held; a Runnable that calls didComplete at once
			// just waits for the lock.
			new Thread(next).start();
		}
	}
}
