package com.ixrorio.hsp.payment.core.manager;

/**
 * Keeps what the payment server's last prepare answer said about the purchase screen.
 */
public class CacheManager {

	private static boolean sUseConfirmPopup;

	/** Whether the store screen asks the user to confirm before paying. */
	public static boolean isUseConfirmPopup() {
		return sUseConfirmPopup;
	}

	static void setUseConfirmPopup(boolean useConfirmPopup) {
		sUseConfirmPopup = useConfirmPopup;
	}
}
