package com.toastgamenew.hsp.auth.login.view;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/**
 * The base of the identity providers' login views; the latest one closes when its login is over.
 */
public class ToastLoginView extends ContentViewContainer {

	private static ToastLoginView sCurrent;

	public ToastLoginView(HSPUiUri uri) {
		super(uri);
		sCurrent = this;
	}

	public static void closeCurrentView() {
		ToastLoginView current = sCurrent;
		sCurrent = null;
		if (current != null) {
			current.closeView();
		}
	}
}
