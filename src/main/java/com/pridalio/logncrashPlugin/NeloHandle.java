package com.pridalio.logncrashPlugin;

import android.content.Context;

/**
 * What the plug-in knows about the project, the device and the session. Each event keeps a copy
 * of the handle as it was when the event was made.
 */
public class NeloHandle implements Cloneable {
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

	@Override
	protected NeloHandle clone() {
		try {
			return (NeloHandle) super.clone();
		} catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
