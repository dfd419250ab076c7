package com.toastgamenew.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.toastgamenew.hsp.auth.login.view.ToastLoginView;

/**
 * Finishes an identity provider's login: the token login in the background, then, on the main
 * thread, the result to HSPSilosService and the callback.
 */
public class LoginUtil {

	private static LoginUtilCB sCallback;

	public static void loginByOAuthWithTokenUrl(final String url, final LoginUtilCB callback) {
		sCallback = callback;
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				final HSPResult result = HSPSilosService.tokenLogin(url);
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HSPSilosService.setLoginResult(result);
						handleResult(result);
						if (result.isSuccess()) {
							callback.onOAuthLoginListener(result);
						}
					}
				});
			}
		});
	}

	/** The login is over: the login view closes. */
	public static void handleResult(HSPResult result) {
		ToastLoginView.closeCurrentView();
	}

	/** Tells the last login's callback that HSP logged out. */
	public static void notifyIdpLogout() {
		final LoginUtilCB callback = sCallback;
		if (callback != null) {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onIdpLogout();
				}
			});
		}
	}
}
