/*
 * Checks that Robolectric runs these tests with HSPBaiduApplication as the application, and that
 * the BDGameSDK stub holds that same instance, so the application has started the SDK.
 */
package com.obdano.hsp.baidu;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HSPBaiduApplicationTest {

	@Test
	public void applicationStartsBaiduSdk() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof HSPBaiduApplication);
		assertSame(app, BDGameSDK.getApplication());
	}
}
