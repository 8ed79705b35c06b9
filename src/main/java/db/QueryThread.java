package db;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/** Runs database queries one after another, away from the event thread. */
public class QueryThread extends Thread {
	private static final Logger logger = Logger.getLogger(QueryThread.class);
	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	public QueryThread() {
		super("queries");
		// Daemon, so queries still queued never keep the program from exiting.
		setDaemon(true);
	}

	/** Queues a query; queries run in the order they were queued. */
	public void invokeLater(final Runnable query) {
		queue.add(query);
	}

	public void run() {
		while (true) {
			try {
				queue.take().run();
			} catch (final InterruptedException e) {
				return;
			} catch (final RuntimeException e) {
				// A failed query is logged and the thread goes on to the next one.
				logger.error("Query failed", e);
			}
		}
	}
}
