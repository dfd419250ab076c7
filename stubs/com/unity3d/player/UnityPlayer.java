// Stand-in for the Unity host's player (com.unity3d.player.UnityPlayer): UnitySendMessage records each message so a test can read it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	private static final List<String[]> MESSAGES = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (MESSAGES) {
			MESSAGES.add(new String[] { gameObject, method, message });
		}
	}

	/**
	 * The messages sent so far, oldest first, each as { gameObject, method, message }.
	 */
	public static List<String[]> messages() {
		synchronized (MESSAGES) {
			return new ArrayList<String[]>(MESSAGES);
		}
	}
}
