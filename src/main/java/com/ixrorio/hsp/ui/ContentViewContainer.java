package com.ixrorio.hsp.ui;

import android.view.View;

/**
 * A view that HSPUiLauncher shows over the game activity, created from its HSPUiUri.
 */
public class ContentViewContainer {

	private final HSPUiUri mUri;
	private View mView;
	boolean mClosed;
	View mFrame;

	public ContentViewContainer(HSPUiUri uri) {
		mUri = uri;
	}

	public HSPUiUri getUri() {
		return mUri;
	}

	public View getView() {
		return mView;
	}

	public void setView(View view) {
		mView = view;
	}

	public void closeView() {
		HSPUiLauncher.getInstance().closeView(this);
	}

	protected void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onClose() {
	}

	/** Back on the shown view closes it. */
	protected void onBackButtonPressed() {
		closeView();
	}
}
