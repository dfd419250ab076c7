package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.core.PaymentService;

/**
 * Hands a purchase result to the game's callback; a store overrides the step that follows it.
 */
public class HSPPaymentCB {

	public void onPurchase(String productId, HSPResult result) {
		PaymentService.HSPPurchaseCB cb = CallbackManager.mPurchaseCB;
		if (cb != null) {
			cb.onPurchase(productId, result);
		}
		onAfterPurchaseListener();
	}

	protected void onAfterPurchaseListener() {
	}

	protected void onAfterRedeemListener() {
	}
}
