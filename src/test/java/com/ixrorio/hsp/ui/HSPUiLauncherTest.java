package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HSPUiLauncherTest {

	@Test
	public void supportPageShowsOverGameAndBackClosesIt() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(activity);
		final HSPResult[] loaded = {null};
		HSPCore.getInstance().getServiceProperties().loadServiceProperties(result -> loaded[0] = result);
		LoginExecutorTest.until(() -> loaded[0] != null);
		assertTrue(loaded[0].isSuccess());

		ViewGroup content = activity.findViewById(android.R.id.content);
		int shown = content.getChildCount();
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.ixrorio"));
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) ((ViewGroup) content.getChildAt(shown)).getChildAt(0);
		assertEquals(StubServer.address() + "/terms/page/ixrorio", shadowOf(page).getLastLoadedUrl());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(shown, content.getChildCount());
		assertFalse(activity.isFinishing());
	}
}
