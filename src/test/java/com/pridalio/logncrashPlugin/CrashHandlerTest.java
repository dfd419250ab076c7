/*
 * Checks that an uncaught exception on any thread is reported once to the collector as a FATAL
 * CRASH event. The same exception must then be passed on to the handler that was the default
 * before the plug-in started. The test installs a recording default handler and starts two
 * plug-ins, which leaves a CrashHandler as the default. It then crashes a fresh thread and reads
 * back the event and the last Unity message. The original default handler is restored afterwards.
 */
package com.pridalio.logncrashPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsReportedOnceThenHandedOn() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// This is android.provider.Settings; the ID is set as in LogncrashPluginTest.setUp.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-0");
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		// This handler plays the earlier default. It records what the crash handler hands on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
		try {
			LogncrashPluginTest.start(app, "");
			// A second instance installs a new handler; the crash must still be reported once.
			LogncrashPluginTest.start(app, "").set_deduplicate(false);
			// This holds after both starts, so the handler that wraps the recorder is a
			// CrashHandler.
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

			// A random token keeps crash reports from other tests in the shared records from
			// matching.
			String t = UUID.randomUUID().toString();
			final RuntimeException boom = new RuntimeException("boom", new IllegalStateException("cause " + t));
			Thread crashing = new Thread(() -> {
				throw boom;
			});
			crashing.start();
			// After join the handler chain has finished. matching, not await, is used next, so the
			// report must already be recorded by then.
			crashing.join();

			// assertSame requires the very exception object to reach the earlier handler, not a
			// wrapper.
			assertSame(boom, handedOn.get());
			// The body carries the innermost cause as "class: message", not the outer "boom"
			// exception.
			List<JSONObject> crashes = LogncrashPluginTest.matching("body", "java.lang.IllegalStateException: cause " + t, "logLevel", "FATAL", "logType", "CRASH");
			assertEquals(1, crashes.size());
			assertEquals(Boolean.TRUE, crashes.get(0).get("NativeCrash"));
			// DmpData is a Base64 text report in UTF-8 that holds the device model, display
			// details and the cause.
			String report = new String(Base64.decode((String) crashes.get(0).get("DmpData"), Base64.DEFAULT), "UTF-8");
			assertTrue(report, report.contains("MODEL: " + Build.MODEL) && report.contains("[Display] id: 0") && report.contains("cause " + t));

			List<String[]> messages = UnityPlayer.messages();
			assertArrayEquals(new String[] { "LogNCrashManager", "PluginCallback", "isCrash" }, messages.get(messages.size() - 1));
		} finally {
			// Restoring the default keeps the recorder from catching crashes in later tests of the
			// same JVM.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
