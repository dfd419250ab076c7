/*
 * Hands out one shared HTTP connector for a report host, reusing it while it stays open and
 * building a new one otherwise.
 */
package com.pridalio.logncrashPlugin;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class NeloHttpConnectorFactory {

	private String host;
	private int port;
	private String protocol;
	private int timeout;
	private Charset charset;

	private NeloHttpConnector connector = null;

	public NeloHttpConnectorFactory(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * A connector that is missing or no longer open is disposed and cleared, so a connector found
	 * closed is not handed out again.
	 */
	public synchronized NeloHttpConnector getConnector() throws Exception {
		if (connector != null && connector.isOpen()) {
			return connector;
		} else {
			if (connector != null) {
				connector.dispose();
			}
			connector = null;
		}

		String protocol = "";
		try {
			protocol = new URL(host).getProtocol();
		} catch (MalformedURLException e) {
			Log.e("LOGNCRASH", "[NeloHttpConnector]  " + e);
		}

		// Only an http or https host gets a connector. A host with no scheme fails URL parsing,
		// leaves protocol empty, and the method returns null.
		if ( "http".equals(protocol) || "https".equals(protocol) ) {
			connector = new NeloHttp(host);
		} else {
			Log.e("LOGNCRASH", "[NeloHttpConnector]  invalid URL : " +  host);
		}

		return connector;
	}

	/**
	 * 팩토리 소멸자 <br>
	 * 사용 자원들을 소멸시킨다.
	 */
	public void dispose() {
		// Only an open connector is disposed; the field itself is not cleared here.
		if(connector!=null && connector.isOpen()) {
			connector.dispose();
		}
	}

}
