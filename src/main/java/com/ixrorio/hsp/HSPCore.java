package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * The SDK's entry: the game hands in its Activity once through initialize(Activity).
 */
public class HSPCore {

	public interface HSPLogoutCB {
		void onLogout(HSPResult result);
	}

	private static final HSPCore sInstance = new HSPCore();

	private final HSPServiceProperties mServiceProperties = new HSPServiceProperties();
	private Activity mGameActivity;
	private HSPConfiguration mConfiguration;

	private HSPCore() {
	}

	/** The game's one start: its Activity, the resources and the manifest's configuration. */
	public static void initialize(Activity gameActivity) {
		sInstance.mGameActivity = gameActivity;
		ResourceUtil.initialize(gameActivity);
		sInstance.mConfiguration = HSPConfiguration.getInstance(gameActivity);
	}

	public static HSPCore getInstance() {
		return sInstance;
	}

	public HSPConfiguration getConfiguration() {
		return mConfiguration;
	}

	public Activity getGameActivity() {
		return mGameActivity;
	}

	public HSPServiceProperties getServiceProperties() {
		return mServiceProperties;
	}

	public HSPInternalState getState() {
		return HSPInternalState.getCurrentState();
	}

	/** The logged-in member's number, 0 when nobody is logged in. */
	public long getMemberNo() {
		return HSPSilosService.getMemberNo();
	}

	/** Ends the session at the server and tells the callback on the main thread. */
	public void logout(final HSPLogoutCB callback) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				final HSPResult result = HSPSilosService.logout();
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onLogout(result);
						}
					}
				});
			}
		});
	}
}
