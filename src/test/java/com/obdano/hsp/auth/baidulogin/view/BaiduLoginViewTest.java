/*
 * Tests the baidu login path of LoginExecutor with the BDGameSDK stub. A successful login sends
 * the SDK's uid and token to the stub server's tokenLogin and shows the float view. Baidu cancel,
 * failure and initialization failure each turn into the HSP result codes asserted here. baiduLogin
 * runs a login to its result on the game that setUp starts.
 */
package com.obdano.hsp.auth.baidulogin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;
import com.ixrorio.hsp.core.HSPInternalState;
import com.obdano.hsp.baidu.HSPBaidu;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduLoginViewTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = LoginExecutorTest.startGame();
	}

	private HSPResult baiduLogin() throws Exception {
		return LoginExecutorTest.run(handler -> new LoginExecutor(activity, "baidu", handler));
	}

	@Test
	public void baiduLoginReachesLoginServerWithUidAndToken() throws Exception {
		assertTrue(baiduLogin().isSuccess());
		List<Object> logins = StubServer.records("tokenLogin");
		// The last tokenLogin record is this test's login, and its fields must equal the SDK's
		// current uid and token.
		Map<?, ?> last = (Map<?, ?>) logins.get(logins.size() - 1);
		assertEquals(BDGameSDK.getLoginUid(), last.get("snsUserId"));
		assertEquals(BDGameSDK.getLoginAccessToken(), last.get("snsToken"));
		assertEquals("baidu", last.get("snsCd"));
		assertTrue(HSPCore.getInstance().getMemberNo() > 0);
		assertTrue(BDGameSDK.isFloatViewShown());
	}

	@Test
	public void cancelAndFailuresOfBaidu() throws Exception {
		// setNextLoginResult sets only the next Baidu login: -20 gives 16389, and -5 gives 16385
		// with the detail code shown and leaves the internal state invalid.
		BDGameSDK.setNextLoginResult(-20);
		assertEquals(16389, baiduLogin().getCode());
		BDGameSDK.setNextLoginResult(-5);
		HSPResult failed = baiduLogin();
		assertEquals(16385, failed.getCode());
		assertEquals(-2130653182, failed.getDetailCode());
		assertEquals(HSPInternalState.HSP_STATE_INVALID, HSPInternalState.getCurrentState());

		JSONObject baidu = (JSONObject) ((JSONObject) ((JSONObject) StubServer.settings().get("launching")).get("idps")).get("baidu");
		// destroyMemory drops the SDK state so the next login initializes again and reads the
		// changed id. Id 0 makes that initialization fail with the detail text asserted.
		HSPBaidu.destroyMemory();
		baidu.put("id", "0");
		try {
			HSPResult init = baiduLogin();
			assertEquals(16385, init.getCode());
			assertEquals("initialization failure", init.getDetail());
		} finally {
			// The id is put back in finally because later tests use the same settings.
			baidu.put("id", "10086");
		}
	}
}
