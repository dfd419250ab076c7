/*
 * Robolectric tests that drive LoginExecutor against a local stub server and check the HSP state,
 * the member number and what the server recorded. Each test starts from a new activity with nobody
 * logged in. Tests that change a stub setting restore it in finally, so later tests see the
 * default. The static helpers run, offMain and until are reused by the payment tests: the executor
 * runs on a worker thread while the test thread keeps idling the paused main looper, so that work
 * posted to the main thread is delivered.
 */
package com.ixrorio.hsp.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.util.StringUtil;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginExecutorTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = startGame();
	}

	/** Starts the stub server and the core with a new game activity, nobody logged in. */
	public static Activity startGame() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(activity);
		// A member number above 0 means a login survived an earlier test, so logging out lets each
		// test start unauthenticated.
		if (HSPCore.getInstance().getMemberNo() > 0) {
			HSPSilosService.logout();
		}
		// Puts the state back to init, whatever the previous test left.
		HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INIT);
		return activity;
	}

	/** Runs blocking work off the main thread, idling the main looper; what it throws fails the test. */
	public static void offMain(Runnable work) throws Exception {
		// The array lets the handler lambda store the worker's throwable. It is read only after
		// the thread has ended.
		Throwable[] thrown = new Throwable[1];
		Thread thread = new Thread(work);
		thread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		thread.start();
		// Robolectric's main looper runs only when idled, so this loop keeps delivering
		// main-thread posts. Without it, a worker waiting on main-thread work would wait forever.
		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// A last idle flushes anything the worker posted just before it ended.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(thrown[0]);
	}

	/** Runs a login off the main thread, idling the main looper; the handler is told once, on the main thread. */
	public static HSPResult run(LoginExecutorFactory factory) throws Exception {
		final List<HSPResult> results = Collections.synchronizedList(new ArrayList<HSPResult>());
		final boolean[] notOnMain = {false};
		offMain(factory.create(new HSPResHandler() {
			@Override
			public void onHandle(Object data, HSPResult result) {
				// Records whether any handler call came from a thread other than the main
				// looper's.
				notOnMain[0] |= !Looper.getMainLooper().isCurrentThread();
				results.add(result);
			}
		}));
		// Exactly one result is required, so a handler that is called twice or never fails the
		// test here.
		assertEquals(1, results.size());
		assertFalse(notOnMain[0]);
		return results.get(0);
	}

	/** Idles the main looper until the condition holds (at most 5 s). */
	public static void until(BooleanSupplier condition) throws Exception {
		// 500 rounds of an idle plus a 10 ms sleep give the rough 5 s bound. The final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	public interface LoginExecutorFactory {
		LoginExecutor create(HSPResHandler handler);
	}

	private HSPResult tokenLogin(final String user) throws Exception {
		// Each user gets its own token "t-" plus the user id, sent with the provider name "baidu".
		return run(handler -> new LoginExecutor(activity, "baidu", Map.of("snsUserId", user, "snsToken", "t-" + user), handler));
	}

	@Test
	public void tokenLoginGoesOnlineWithHeartbeatAndResumes() throws Exception {
		// A random user id keeps this login apart from sessions that other tests left behind.
		HSPResult result = tokenLogin("u-" + UUID.randomUUID());
		assertTrue(result.isSuccess());
		assertEquals(HSPInternalState.HSP_STATE_MASHUP_ONLINE, HSPInternalState.getCurrentState());
		long member = HSPCore.getInstance().getMemberNo();
		assertTrue(member > 0);
		// These records may arrive after the login result, so the test waits for the
		// LOGIN_COMPLETE report and for a heartbeat that carries this member number.
		until(() -> StubServer.records("report").stream().anyMatch(o -> "LOGIN_COMPLETE".equals(((JSONObject) o).get("index"))));
		until(() -> StubServer.records("session.heartbeat").stream().anyMatch(o -> ((Number) ((JSONObject) o).get("memberNo")).longValue() == member));
		// auto login while online resumes the session
		int updates = StubServer.records("session.update").size();
		assertTrue(run(handler -> new LoginExecutor(activity, false, handler)).isSuccess());
		// The resumed login must add exactly one session.update and keep the same member number.
		assertEquals(updates + 1, StubServer.records("session.update").size());
		assertEquals(member, HSPCore.getInstance().getMemberNo());
	}

	@Test
	public void unreachableLaunchingServerGives4110AndUnavailable() throws Exception {
		JSONObject platform = (JSONObject) StubServer.settings().get("platform");
		// The finally turns launchingDown off again even when an assertion fails.
		platform.put("launchingDown", true);
		try {
			assertEquals(4110, tokenLogin("u-down").getCode());
			assertEquals(HSPInternalState.HSP_STATE_UNAVAILABLE, HSPInternalState.getCurrentState());
		} finally {
			platform.put("launchingDown", false);
		}
	}

	@Test
	public void inspectionGivesStateCodeWithPreferenceDetail() throws Exception {
		JSONObject launching = (JSONObject) StubServer.settings().get("launching");
		launching.put("launchingState", "GAME_INSPECTION");
		try {
			// The preference value selects the detail code: "false" is expected to give 8205, and
			// "true" 8206.
			activity.getSharedPreferences("inspection.pref", Context.MODE_PRIVATE).edit().putString("inspection.pref", "false").commit();
			HSPResult result = tokenLogin("u-insp");
			assertEquals(4105, result.getCode());
			assertEquals(8205, result.getDetailCode());
			activity.getSharedPreferences("inspection.pref", Context.MODE_PRIVATE).edit().putString("inspection.pref", "true").commit();
			assertEquals(8206, tokenLogin("u-insp").getDetailCode());
			assertEquals(HSPInternalState.HSP_STATE_UNAVAILABLE, HSPInternalState.getCurrentState());
			// launching info reloaded elsewhere doesn't let the next login skip the check
			final HSPResult[] loaded = {null};
			HSPCore.getInstance().getServiceProperties().loadServiceProperties(r -> loaded[0] = r);
			until(() -> loaded[0] != null);
			assertEquals(4105, tokenLogin("u-insp").getCode());
		} finally {
			launching.put("launchingState", "OK");
		}
	}

	@Test
	public void secondLoginWhileSessionLivesIsDuplicate() throws Exception {
		String user = "u-" + UUID.randomUUID();
		assertTrue(tokenLogin(user).isSuccess());
		// Logs the same user in again with OAuthData while the first session is still live. It
		// must be refused with 4107 and detail 24577.
		HSPResult result = run(handler -> new LoginExecutor(activity, "baidu", new OAuthData(user, "t2"), handler));
		assertEquals(4107, result.getCode());
		assertEquals(24577, result.getDetailCode());
		// Logging out leaves nobody logged in for the next test.
		HSPSilosService.logout();
	}

	@Test
	public void endedSessionGoesOfflineAndResumeFails() throws Exception {
		JSONObject launching = (JSONObject) StubServer.settings().get("launching");
		String user = "u-" + UUID.randomUUID();
		// A heartbeat interval of 1 lets the end of the session show up quickly. It goes back to
		// 30 once the login is done.
		launching.put("heartbeatInterval", 1);
		try {
			assertTrue(tokenLogin(user).isSuccess());
		} finally {
			launching.put("heartbeatInterval", 30);
		}
		// a login of the same user elsewhere ends this session
		HSPLaunchingService.request(StringUtil.getToastLoginUrl("baidu", Map.of("snsUserId", user, "snsToken", "t")), null);
		// Waits up to 5 s for the state to drop to offline.
		until(() -> HSPInternalState.getCurrentState() == HSPInternalState.HSP_STATE_MASHUP_OFFLINE);
		// The auto login must now fail with 4108 and leave the state invalid.
		assertEquals(4108, run(handler -> new LoginExecutor(activity, true, handler)).getCode());
		assertEquals(HSPInternalState.HSP_STATE_INVALID, HSPInternalState.getCurrentState());
		HSPSilosService.logout();
	}

	@Test
	public void onlyForLncFetchesLaunchingInfoOnly() throws Exception {
		int logins = StubServer.records("tokenLogin").size();
		// This constructor form must reach LNC online without a new tokenLogin record on the
		// server.
		assertTrue(run(handler -> new LoginExecutor(activity, handler, true)).isSuccess());
		assertEquals(HSPInternalState.HSP_STATE_LNC_ONLINE, HSPInternalState.getCurrentState());
		assertEquals(logins, StubServer.records("tokenLogin").size());
	}
}
