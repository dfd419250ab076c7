package com.pridalio.logncrashPlugin;

import java.util.HashMap;

/**
 * One log event. Its own values are fixed when it is made; the project and device values are
 * read from the handle when the event is sent. Custom fields (DmpData among them) go out as
 * fields of their own.
 */
public class NeloEvent {
	public String body;
	public String logLevel;
	public String logType;
	public String logSource;
	public String sessionID;
	public NeloHandle handle;
	public boolean nativeCrash = false;
	public HashMap<String, String> fields = new HashMap<String, String>();

	public NeloEvent(String body, String logLevel, String logType, String logSource, NeloHandle handle, String sessionID) {
		this.body = body;
		this.logLevel = logLevel;
		this.logType = logType;
		this.logSource = logSource;
		this.handle = handle;
		this.sessionID = sessionID;
	}

	public void putCustomMessage(String key, String value) {
		if(fields == null) {
			fields = new HashMap<String, String>();
		}
		fields.put(key, value);
	}

	public String getValue(String key) {
		if(fields == null) {
			return null;
		}
		return fields.get(key);
	}
}
