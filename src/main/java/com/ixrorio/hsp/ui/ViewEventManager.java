package com.ixrorio.hsp.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners when a launched view closes.
 */
public class ViewEventManager {

	public interface CloseViewEventListener {
		void onCloseView(HSPUiUri uri);
	}

	private static final List<CloseViewEventListener> sCloseListeners = new ArrayList<CloseViewEventListener>();

	public static void addCloseViewEventListener(CloseViewEventListener listener) {
		synchronized (sCloseListeners) {
			sCloseListeners.add(listener);
		}
	}

	public static void removeCloseViewEventListener(CloseViewEventListener listener) {
		synchronized (sCloseListeners) {
			sCloseListeners.remove(listener);
		}
	}

	/** Called by the launcher with the closed view's uri. A listener may remove itself meanwhile. */
	public static void notifyCloseView(HSPUiUri uri) {
		List<CloseViewEventListener> listeners;
		synchronized (sCloseListeners) {
			listeners = new ArrayList<CloseViewEventListener>(sCloseListeners);
		}
		for (CloseViewEventListener listener : listeners) {
			listener.onCloseView(uri);
		}
	}
}
