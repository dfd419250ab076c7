/*
 * Keeps launched containers in mShown, which is guarded by its own monitor because closeView and
 * closeAllView may be called from any thread, while the view work itself runs on the main thread.
 * closeView sets mClosed at once on the calling thread, so a container closed while its launch is
 * still queued, or from within its own constructor, is never shown. A close only runs its
 * callbacks and sends its event if the container is still in mShown, so repeated closes do
 * nothing.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows ContentViewContainers over the game activity, on the main thread: launch creates the uri's
 * view class, shows its view and calls onCreate/onResume; back on the shown view goes to its
 * onBackButtonPressed; closing calls onPause/onClose and removes the view.
 */
public class HSPUiLauncher {

	private static final String TAG = "HSPUiLauncher";
	private static final HSPUiLauncher sInstance = new HSPUiLauncher();

	private final List<ContentViewContainer> mShown = new ArrayList<ContentViewContainer>();

	public static HSPUiLauncher getInstance() {
		return sInstance;
	}

	public void launch(final HSPUiUri uri) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ContentViewContainer container;
				try {
					// Needs a public constructor taking HSPUiUri; a missing class, a missing
					// constructor or a class of the wrong type all end here, logged, with nothing
					// shown.
					container = (ContentViewContainer) Class.forName(uri.getClassName()).getConstructor(HSPUiUri.class).newInstance(uri);
				} catch (Exception e) {
					Log.e(TAG, "cannot create " + uri, e);
					return;
				}
				// Set if the constructor, or an earlier closeView, already closed this container.
				if (container.mClosed) {
					return;
				}
				Activity activity = HSPCore.getInstance().getGameActivity();
				FrameLayout frame = new FrameLayout(activity) {
					@Override
					public boolean dispatchKeyEvent(KeyEvent event) {
						// Other keys are dispatched as usual. Back is consumed on both down and up
						// but handled only on up, so one press triggers onBackButtonPressed once.
						if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
							return super.dispatchKeyEvent(event);
						}
						if (event.getAction() == KeyEvent.ACTION_UP) {
							container.onBackButtonPressed();
						}
						return true;
					}
				};
				if (container.getView() != null) {
					frame.addView(container.getView());
				}
				// The frame must be focusable and focused to receive key events, back included,
				// ahead of the activity's other views.
				frame.setFocusableInTouchMode(true);
				activity.addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				frame.requestFocus();
				// Kept so closeView can later detach exactly this frame.
				container.mFrame = frame;
				synchronized (mShown) {
					mShown.add(container);
				}
				// Called only after the frame is attached and registered, so the callbacks can
				// already close the view.
				container.onCreate();
				container.onResume();
			}
		});
	}

	void closeView(final ContentViewContainer container) {
		// Set before posting so that a launch still waiting on the main thread sees it and skips
		// showing.
		container.mClosed = true;
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mShown) {
					// remove returns false for a container already closed or never shown, so a
					// repeated close sends no second onClose or event.
					if (!mShown.remove(container)) {
						return;
					}
				}
				container.onPause();
				container.onClose();
				View frame = container.mFrame;
				// A frame never attached, or already detached, has no parent and is left alone.
				if (frame != null && frame.getParent() != null) {
					((ViewGroup) frame.getParent()).removeView(frame);
				}
				// close event: the close listeners learn which uri closed
				ViewEventManager.notifyCloseView(container.getUri());
			}
		});
	}

	/**
	 * Copies the list under the lock, then closes newest first by walking it backwards; each close
	 * is posted, so the list can change meanwhile.
	 */
	public void closeAllView() {
		List<ContentViewContainer> shown;
		synchronized (mShown) {
			shown = new ArrayList<ContentViewContainer>(mShown);
		}
		for (int i = shown.size() - 1; i >= 0; i--) {
			closeView(shown.get(i));
		}
	}
}
