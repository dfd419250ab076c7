/*
 * Tests how HSPBaidu forwards lifecycle calls and dialogs to the Baidu SDK, its float view and
 * logout, the quit popup, and its handling of the SDK's session-invalid and account-change events.
 * setUp starts the game and logs in through baidu, so each test begins with a logged-in member and
 * the float view shown. The SDK stub keeps an event list; tests note its size first and compare
 * only the events added after that.
 */
package com.obdano.hsp.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HSPBaiduTest {

	private Activity activity;
	private final HSPBaidu baidu = HSPBaidu.getInstance();

	@Before
	public void setUp() throws Exception {
		activity = LoginExecutorTest.startGame();
		assertTrue(LoginExecutorTest.run(h -> new LoginExecutor(activity, "baidu", h)).isSuccess());
	}

	@Test
	public void lifecycleDialogsFloatViewAndQuit() throws Exception {
		// The event count before the calls, so only events from these five calls are compared.
		int n = BDGameSDK.events().size();
		baidu.onCreate(activity);
		baidu.onResume(activity);
		baidu.onPause(activity);
		baidu.onStop();
		baidu.showInfoDialog();
		List<String> events = BDGameSDK.events();
		// onCreate initializes the SDK. Each resume and pause reaches the ad page, analytics and
		// the SDK in that order, onStop reaches only the ad page, and showInfoDialog opens the
		// announcement.
		assertEquals(Arrays.asList("init 0 RELEASE LANDSCAPE", "adPage.onResume", "analytics.onResume", "onResume", "adPage.onPause",
				"analytics.onPause", "onPause", "adPage.onStop", "announcement"), events.subList(n, events.size()));

		assertTrue(BDGameSDK.isFloatViewShown());
		baidu.logout();
		assertFalse(BDGameSDK.isFloatViewShown());
		assertFalse(BDGameSDK.isLogined());

		final boolean[] quit = {false};
		HSPBaidu.showQuitPopup(() -> quit[0] = true);
		LoginExecutorTest.until(() -> quit[0]);
		// After destroyMemory only the ad page and analytics get onResume; the size check shows
		// the SDK received nothing more.
		HSPBaidu.destroyMemory();
		n = BDGameSDK.events().size();
		baidu.onResume(activity);
		assertEquals(Arrays.asList("adPage.onResume", "analytics.onResume"), BDGameSDK.events().subList(n, n + 2));
		assertEquals(n + 2, BDGameSDK.events().size());

		// The static utility values here: game activity and close view are true, and the delay is
		// 1000.
		assertTrue(HSPBaiduUtils.IsGameActivity());
		assertTrue(HSPBaiduUtils.IsCloseView());
		assertEquals(1000, HSPBaiduUtils.getDelayTime());
	}

	@Test
	public void sessionInvalidLogsOutAndReloginsThenAccountChanges() throws Exception {
		final long member = HSPCore.getInstance().getMemberNo();
		String uid = BDGameSDK.getLoginUid();
		// A session-invalid event logs the HSP member out and sends session.logout for the old
		// member. It then starts a new Baidu login under another uid, which the test waits for.
		BDGameSDK.sessionInvalid();
		LoginExecutorTest.until(() -> BDGameSDK.isLogined());
		assertEquals(0, HSPCore.getInstance().getMemberNo());
		assertTrue(StubServer.records("session.logout").stream().anyMatch(o -> ((Number) ((JSONObject) o).get("memberNo")).longValue() == member));
		assertNotEquals(uid, BDGameSDK.getLoginUid());

		final boolean[] changed = {false};
		HSPBaidu.setChangeAccountCB(new HSPBaidu.ChangeAccountCB() {
			@Override
			public void onChangeAccountSuccess() {
				changed[0] = true;
			}

			@Override
			public void onChangeAccountFailed() {
			}
		});
		// changeAccount(0) switches the Baidu account, and the success callback is polled.
		BDGameSDK.changeAccount(0);
		LoginExecutorTest.until(() -> changed[0]);
		// the next login takes the switched account without a new Baidu login
		int n = BDGameSDK.events().size();
		assertTrue(LoginExecutorTest.run(h -> new LoginExecutor(activity, "baidu", h)).isSuccess());
		// No new login event appears, and the member differs from before, so the switched account
		// was used as it was.
		assertFalse(BDGameSDK.events().subList(n, BDGameSDK.events().size()).contains("login"));
		assertNotEquals(member, HSPCore.getInstance().getMemberNo());
		// the switch served that one login: the next session end opens the Baidu login again
		String switched = BDGameSDK.getLoginUid();
		BDGameSDK.sessionInvalid();
		// The wait ends only when a Baidu login has happened under a uid other than the switched
		// one.
		LoginExecutorTest.until(() -> BDGameSDK.isLogined() && !switched.equals(BDGameSDK.getLoginUid()));
	}
}
