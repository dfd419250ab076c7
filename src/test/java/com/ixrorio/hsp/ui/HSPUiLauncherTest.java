/*
 * Checks that the support page opened from the terms view's detail link is stacked over the terms
 * view, and that back closes the pages one at a time. The terms view is shown under the Korean
 * locale and the content view's child count is recorded; the child added after the click must hold
 * the WebView. The first back press removes only that page and gives no answer, and the second
 * closes the terms view with false.
 */
package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPTermsViewStyle;
import com.ixrorio.hsp.auth.login.LoginExecutorTest;
import com.ixrorio.hsp.ui.view.TermsOfUseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HSPUiLauncherTest {

	@Test
	public void supportPageShowsOverTermsAndBackClosesOnlyIt() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSPCore.initialize(activity);
		Locale locale = Locale.getDefault();
		// The Korean locale is set because outside the agreement countries the terms view answers
		// true at once and shows nothing, as TermsOfUseViewTest checks. It is restored in finally.
		Locale.setDefault(Locale.KOREA);
		try {
			List<Boolean> answers = new ArrayList<Boolean>();
			TermsOfUseView.showTermsOfUseView(activity, HSPTermsViewStyle.TERMS_ONLY, answers::add);
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup content = activity.findViewById(android.R.id.content);
			// The child count before the click; the support page is the child added at this index.
			int shown = content.getChildCount();
			// the detail link reloads the service properties and opens the support page
			activity.getWindow().getDecorView().findViewWithTag("view_termsOfUse_detail").performClick();
			// The page shows only after the properties reload, so the child count is polled.
			LoginExecutorTest.until(() -> content.getChildCount() > shown);
			WebView page = (WebView) ((ViewGroup) content.getChildAt(shown)).getChildAt(0);
			// The page loads the terms path on the stub server's address.
			assertEquals(StubServer.address() + "/terms/page/ixrorio", shadowOf(page).getLastLoadedUrl());

			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(shown, content.getChildCount());
			assertNotNull(activity.getWindow().getDecorView().findViewWithTag("button_agree"));
			// Closing the page alone gave no answer yet.
			assertTrue(answers.isEmpty());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(List.of(false), answers);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
