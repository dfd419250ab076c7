/*
 * Posts a short welcome toast on the UI thread, reading the member number when the toast runs, not
 * when it is scheduled.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * The welcome toast after a login.
 */
class BridgeToast {

	static void showToast(final Activity activity) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, ResourceUtil.getString("hsp.login.welcome", HSPSilosService.getMemberNo()), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
