package com.pridalio.logncrashPlugin;

import java.util.LinkedList;

/**
 * Events waiting for LogSendThread, oldest first. An event counts as pending until the thread
 * has tried to send it.
 */
public class LogQueue {
	private final LinkedList<NeloEvent> events = new LinkedList<NeloEvent>();
	private int pending = 0;

	public synchronized void put(NeloEvent ev) {
		events.addLast(ev);
		pending++;
		notifyAll();
	}

	synchronized NeloEvent take() throws InterruptedException {
		while(events.isEmpty()) {
			wait();
		}
		return events.removeFirst();
	}

	synchronized void done() {
		pending--;
		notifyAll();
	}

	/**
	 * Waits at most timeoutMillis until every queued event has been tried.
	 */
	synchronized void waitSent(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		long left = timeoutMillis;
		while(pending > 0 && left > 0) {
			wait(left);
			left = end - System.currentTimeMillis();
		}
	}
}
