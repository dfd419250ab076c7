/*
 * Sends log events for a NeloHandle through a connector factory built from the handle's report
 * server and port. Each send fetches a connector, sends one event and then closes that connector.
 */
package com.pridalio.logncrashPlugin;

import android.util.Log;

public class NeloHttpTransport {
	// constant variable
	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String TAG = "LOGNCRASH";

	public NeloHandle neloHandle = null;
	private NeloHttpConnectorFactory connectorFactory = null;

	public NeloHttpTransport(NeloHandle neloHandle) throws Exception {
		this.neloHandle = neloHandle;
		initConnectorFactory(this.neloHandle.reportServer, this.neloHandle.reportPort);
	}

	private void initConnectorFactory(String host, int port) {
		// Builds the factory only once; a second call keeps the existing factory.
		synchronized (this) {
			if(connectorFactory != null) {
				return;
			}
			connectorFactory = new NeloHttpConnectorFactory(host, port);
		}
	}

	public void sendNeloEvent(NeloEvent ev) {
		// The one-argument form always sends with online set to true.
		sendNeloEvent(ev, true);

	}

	public void sendNeloEvent(NeloEvent ev, boolean online) {
		NeloHttpConnector connector = null;
		try {
			connector = connectorFactory.getConnector();

			// A null connector, as returned for a host that is not http or https, is logged and
			// the event is not sent.
			if(connector != null) {
				connector.sendMessage(ev, online);
			} else {
				Log.e(TAG, "[NeloHttpTransport] sendNeloEvent Unable to create connector : " + this.neloHandle.reportServer + ":" + this.neloHandle.reportPort);
			}
		}catch (Exception e) {

		}

		// close runs after the try block even if sending threw, so any connector obtained is
		// released on every call.
		if ( connector != null ) {
			connector.close(); // release
		}
	}

}
