package com.pridalio.logncrashPlugin;

/**
 * A connection to the collector, handed out by NeloHttpConnectorFactory while it is open.
 */
public interface NeloHttpConnector {
	/**
	 * Sends one event; throws when it cannot be delivered.
	 */
	void sendMessage(NeloEvent ev, boolean online) throws Exception;

	/**
	 * Releases what the last message used; the connector stays open for the next one.
	 */
	void close();

	/**
	 * Ends the connector for good.
	 */
	void dispose();

	boolean isOpen();
}
