package com.pridalio.logncrashPlugin;

import java.util.HashMap;

/**
 * One log event. It keeps its own copy of the handle, so the values it is sent with are those of
 * the moment it was made, and what is set on event.handle (symMethod, crashStyle) belongs to this
 * event alone. Custom fields (DmpData among them) go out as fields of their own.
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
		this.handle = handle.clone();
		this.sessionID = sessionID;
	}

	public void putCustomMessage(String key, String value) {
		fields.put(key, value);
	}

	public String getValue(String key) {
		return fields.get(key);
	}
}
