package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.PaymentService;

/**
 * The callbacks of the purchase in progress: the game's, and the store's HSPPaymentCB that hands
 * results to it.
 */
public class CallbackManager {

	public static HSPPaymentCB mHSPPaymentCB;

	public static PaymentService.HSPPurchaseCB mPurchaseCB;
}
