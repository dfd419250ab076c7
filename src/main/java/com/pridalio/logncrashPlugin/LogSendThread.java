package com.pridalio.logncrashPlugin;

import java.util.HashMap;

/**
 * Takes the events from the queue one by one and sends them through the transport. It also keeps
 * how often each deduplicated dump event was repeated, by its deduplication key.
 */
public class LogSendThread extends Thread {
	public volatile boolean deDuplicate = true;

	private final LogQueue queue;
	private final NeloHttpTransport transport;
	private final HashMap<String, Integer> frequentCounts = new HashMap<String, Integer>();

	public LogSendThread(LogQueue queue, NeloHttpTransport transport, String sessionID) {
		super("LogSendThread-" + sessionID);
		this.queue = queue;
		this.transport = transport;
		setDaemon(true);
	}

	@Override
	public void run() {
		while(true) {
			NeloEvent ev;
			try {
				ev = queue.take();
			} catch(InterruptedException e) {
				return;
			}
			try {
				transport.sendNeloEvent(ev);
			} finally {
				queue.done();
			}
		}
	}

	public synchronized boolean isContainKey(String key) {
		return frequentCounts.containsKey(key);
	}

	/**
	 * 0 for a key not seen yet.
	 */
	public synchronized int getLastFrequentCount(String key) {
		Integer count = frequentCounts.get(key);
		return count == null ? 0 : count;
	}

	public synchronized void setKeyandValue(String key, int count) {
		frequentCounts.put(key, count);
	}
}
