/*
 * Checks that BaiduTokenLogin logs the same member back in from the Baidu session that is still
 * current after an HSP logout, once with a callback and once with null. A normal baidu login runs
 * first to record the member number, and HSPSilosService.logout ends the HSP session before each
 * token login.
 */
package com.obdano.hsp.auth.baidulogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduTokenLoginTest {

	@Test
	public void tokenLoginFromCurrentBaiduSession() throws Exception {
		StubServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(activity);
		// A member left logged in earlier is logged out, so the login below starts with no member.
		if (HSPCore.getInstance().getMemberNo() > 0) {
			HSPSilosService.logout();
		}
		assertTrue(LoginExecutorTest.run(h -> new LoginExecutor(activity, "baidu", h)).isSuccess());
		long member = HSPCore.getInstance().getMemberNo();
		HSPSilosService.logout();

		final boolean[] success = {false};
		BaiduTokenLogin.tokenLogin(new BaiduTokenLogin.BaiduTokenLoginCB() {
			@Override
			public void onLoginSuccess() {
				success[0] = true;
			}

			@Override
			public void onLogout() {
			}
		});
		// onLoginSuccess arrives asynchronously, so the flag is polled. The member afterwards must
		// be the one from the first login.
		LoginExecutorTest.until(() -> success[0]);
		assertEquals(member, HSPCore.getInstance().getMemberNo());

		// a caller that wants no answer
		HSPSilosService.logout();
		BaiduTokenLogin.tokenLogin(null);
		// With no callback to wait on, the test sleeps in 10 ms steps, at most 500 times (about 5
		// s), until work is queued on the main looper, then runs that work.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(member, HSPCore.getInstance().getMemberNo());
	}
}
