package com.pridalio.logncrashPlugin;

import android.content.Context;

/**
 * What the plug-in knows about the project, the device and the session. One handle is shared by
 * the plug-in and its events; NeloHttp reads it when an event is sent.
 */
public class NeloHandle {
	public Context context = null;

	public String reportServer = null;
	public int reportPort = 0;

	public String projectName = null;
	public String projectVersion = null;
	public String logVersion = null;
	public String logSource = null;
	public String logType = null;
	public String sessionID = null;
	public String userId = null;

	public String deviceID = null;
	public String deviceModel = null;
	public String platform = null;
	public String sdkVersion = null;
	public String networkType = null;
	public String host = null;
	public String countryCode = null;
	public String carrier = null;

	public String symMethod = null;
	public String crashStyle = null;
}
