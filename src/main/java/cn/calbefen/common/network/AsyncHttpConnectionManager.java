/*
 * Keeps one shared pool of four threads. Connections submitted beyond four wait in the pool's
 * queue until a thread is free.
 */
package cn.calbefen.common.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread pool that runs every AsyncHttpConnection.
 */
public class AsyncHttpConnectionManager {

	private static final AsyncHttpConnectionManager instance = new AsyncHttpConnectionManager();

	private final ExecutorService executor = Executors.newFixedThreadPool(4);

	private AsyncHttpConnectionManager() {
	}

	public static AsyncHttpConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Returns at once; the task runs later on a pool thread.
	 */
	public void submit(Runnable connection) {
		executor.submit(connection);
	}
}
