/*
 * Exercises logncrashPlugin against StubServer's collector. It covers initialize, sending at each
 * level with custom fields, deduplication with session rotation, device ID storage and the network
 * description. Events are read back from StubServer's "log" records. The plug-in sends
 * asynchronously, so tests poll with await. Each test tags its bodies with a random UUID so that
 * records left by other tests do not match. start and matching are also used by CrashHandlerTest.
 * neloHandle and deviceid are static on logncrashPlugin, so every instance shares them.
 */
package com.pridalio.logncrashPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogncrashPluginTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The collector must be running before any plug-in initializes against it.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Robolectric has no ANDROID_ID until it is set.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-0");
	}

	/** A plug-in initialized against the stub server's collector. */
	static logncrashPlugin start(Context context, String userId) {
		String address = StubServer.address();
		logncrashPlugin plugin = new logncrashPlugin(context);
		// The text after the last ':' is cut off and the port is passed on its own, e.g.
		// "host:8080" becomes "host". assertTrue fails at once if initialize refuses.
		assertTrue(plugin.initialize(address.substring(0, address.lastIndexOf(':')), StubServer.port(), "lnc-test", "1.2", userId));
		return plugin;
	}

	/** The collected events whose values match the given key/value pairs. */
	static List<JSONObject> matching(String... pairs) {
		// pairs alternate key and value, so an odd count would throw at pairs[i + 1]. Each value
		// is compared with equals against ev.get(key), so a key the event lacks never matches.
		// With no pairs at all, every event matches.
		List<JSONObject> found = new ArrayList<JSONObject>();
		for(Object o : StubServer.records("log")) {
			JSONObject ev = (JSONObject) o;
			boolean all = true;
			for(int i = 0; i < pairs.length; i += 2) {
				all &= pairs[i + 1].equals(ev.get(pairs[i]));
			}
			if(all) {
				found.add(ev);
			}
		}
		return found;
	}

	/** Waits up to 10 s for a matching event (the plug-in sends asynchronously). */
	static JSONObject await(String... pairs) throws InterruptedException {
		// 200 tries × 50 ms gives the 10 s limit. The first match in record order is returned.
		for(int i = 0; i < 200; i++) {
			List<JSONObject> found = matching(pairs);
			if(!found.isEmpty()) {
				return found.get(0);
			}
			Thread.sleep(50);
		}
		fail("no event " + String.join(",", pairs));
		// fail throws an AssertionError, so this line is never reached.
		return null;
	}

	@Test
	public void initializeSendsSessionStart() throws Exception {
		logncrashPlugin plugin = start(app, "user-1");
		assertTrue(plugin.isInitialize);
		// The session ID is read from the static neloHandle, which the latest initialize set.
		JSONObject ev = await("body", "SESSION LOG(Application Start)", "sessionID", logncrashPlugin.neloHandle.sessionID);
		assertEquals("SESSION", ev.get("logType"));
		assertEquals("lnc-test", ev.get("projectName"));
		assertEquals("1.2", ev.get("projectVersion"));
		assertEquals("user-1", ev.get("userId"));
		assertEquals(plugin.get_device_id(), ev.get("deviceID"));
	}

	@Test
	public void initializeRefusesEmptyOrNullParameters() {
		String address = StubServer.address();
		logncrashPlugin plugin = new logncrashPlugin(app);
		// An empty host is refused and isInitialize stays false. The four-argument initialize
		// leaves out the user ID.
		assertFalse(plugin.initialize("", StubServer.port(), "p", "v"));
		assertFalse(plugin.isInitialize);
		// A null project name is refused as well.
		assertFalse(new logncrashPlugin(app).initialize(address, StubServer.port(), null, "v"));
	}

	@Test
	public void eachLevelReachesCollectorWithHandleAndCustomFields() throws Exception {
		logncrashPlugin plugin = start(app, "user-2");
		String t = UUID.randomUUID().toString();
		plugin.add_custom_field("k1", "v1");
		plugin.add_custom_field("k2", "v2");
		// A custom field with an empty key is dropped, as asserted below.
		plugin.add_custom_field("", "refused");
		plugin.debug("DEBUG " + t);
		plugin.debug("DEBUG dump " + t, "dump");
		// Fields in force at each call: DEBUG has k1 and k2, INFO has only k1, and WARN onward has
		// none.
		plugin.remove_custom_field("k2");
		plugin.info("INFO " + t);
		plugin.info("INFO dump " + t, "dump");
		plugin.remove_all_custom_field();
		plugin.warn("WARN " + t);
		plugin.warn("WARN dump " + t, "dump");
		plugin.error("ERROR " + t);
		plugin.error("ERROR dump " + t, "dump");
		plugin.fatal("FATAL " + t);
		plugin.fatal("FATAL dump " + t, "dump");
		plugin.send_unity_crash("ERROR", "UNITY", "unity " + t, "trace");
		logncrashPlugin.send("send " + t, "WARN", null, "own-type", "own-source");

		for(String level : new String[] { "DEBUG", "INFO", "WARN", "ERROR", "FATAL" }) {
			// One-argument calls arrive with logType "log-type", logSource "log-source" and
			// crashStyle "android-java".
			JSONObject plain = await("body", level + " " + t, "logLevel", level, "logType", "log-type", "logSource", "log-source");
			assertEquals("user-2", plain.get("userId"));
			assertEquals(level.equals("DEBUG") || level.equals("INFO") ? "v1" : null, plain.get("k1"));
			assertEquals(level.equals("DEBUG") ? "v2" : null, plain.get("k2"));
			assertFalse(plain.containsKey(""));
			assertEquals("android-java", plain.get("crashStyle"));
			// Two-argument calls send the second argument as DmpData, with logType HANDLED,
			// crashStyle "unity-cs" and NativeCrash false.
			JSONObject dump = await("body", level + " dump " + t, "logLevel", level, "logType", "HANDLED", "DmpData", "dump");
			assertEquals("unity-cs", dump.get("crashStyle"));
			assertEquals(Boolean.FALSE, dump.get("NativeCrash"));
		}
		// send_unity_crash takes level, type, body and dump, in that order.
		await("body", "unity " + t, "logLevel", "ERROR", "logType", "UNITY", "DmpData", "trace");
		// The static send carries its own logType and logSource in place of the defaults.
		await("body", "send " + t, "logLevel", "WARN", "logType", "own-type", "logSource", "own-source");
	}

	@Test
	public void deduplicateQueuesRepeatedDumpOnceAndRotatesSession() throws Exception {
		logncrashPlugin plugin = start(app, "");
		String t = UUID.randomUUID().toString();
		// The session ID is captured before deduplication so the rotation can be shown afterwards.
		String first = logncrashPlugin.neloHandle.sessionID;
		plugin.set_deduplicate(true);
		for(int i = 0; i < 3; i++) {
			// Three identical errors with the same dump are sent while deduplication is on.
			plugin.error("dup " + t, "same dump");
		}
		String rotated = logncrashPlugin.neloHandle.sessionID;
		plugin.set_deduplicate(false);
		plugin.error("kept " + t, "same dump");
		plugin.error("kept " + t, "same dump");
		plugin.info("marker " + t);
		// Waiting for the last event sent means the counts below assume everything sent before it
		// has also arrived.
		await("body", "marker " + t);

		// Only one of the three duplicates is sent, and it carries the session that was in force
		// before rotation.
		assertEquals(1, matching("body", "dup " + t).size());
		assertEquals(first, matching("body", "dup " + t).get(0).get("sessionID"));
		// The rotation logs a single SESSION event whose body names the old session.
		assertEquals(1, matching("body", "SESSION LOG : " + first, "logType", "SESSION").size());
		assertNotEquals(first, rotated);
		// With deduplication off, both identical errors are sent.
		assertEquals(2, matching("body", "kept " + t).size());
	}

	@Test
	public void deviceIdIsStoredAndStableAcrossInstances() {
		// The cached static ID is cleared so the next start has to resolve the device ID again.
		logncrashPlugin.deviceid = null;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		String id = start(app, "").get_device_id();
		assertFalse(id.isEmpty());
		// The ID is kept in the "lnc_device_id.xml" preferences under "lnc_device_id".
		assertEquals(id, app.getSharedPreferences("lnc_device_id.xml", 0).getString("lnc_device_id", null));

		logncrashPlugin.deviceid = null;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-2");
		// A new ANDROID_ID does not change the result, because the stored ID is used first.
		assertEquals(id, start(app, "").get_device_id());

		// a device with no ANDROID_ID on its first run still starts
		logncrashPlugin.deviceid = null;
		app.getSharedPreferences("lnc_device_id.xml", 0).edit().clear().commit();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		// With neither a stored ID nor an ANDROID_ID, a non-empty ID is still produced.
		assertFalse(start(app, "").get_device_id().isEmpty());
	}

	@Test
	public void networkTypeAndAddresses() throws Exception {
		logncrashPlugin plugin = new logncrashPlugin(app);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIMAX };
		// Names pair with types by index, so TYPE_MOBILE_HIPRI is reported as "Cellular".
		String[] names = { "Wi-Fi", "Cellular", "Ethernet", "WIMAX" };
		for(int i = 0; i < types.length; i++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(names[i], plugin.getCurrentNetwork(app));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the description is "No Connection".
		assertEquals("No Connection", plugin.getCurrentNetwork(app));
		assertEquals(InetAddress.getLocalHost().getHostName(), plugin.getCurrentNetworkIPAddress(app));
		// With a context the result equals the local host name, and with a null context it is
		// "localhost".
		assertEquals("localhost", plugin.getCurrentNetworkIPAddress(null));

		String cell = plugin.getCurrentCellNetworkIPAddress(app);
		// The cell address is either empty or a dotted IPv4 address outside the listed loopback
		// and private prefixes.
		assertTrue(cell, cell.isEmpty() || cell.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !cell.startsWith("127.") && !cell.startsWith("10.") && !cell.startsWith("192.168.") && !cell.startsWith("172.31."));
	}
}
