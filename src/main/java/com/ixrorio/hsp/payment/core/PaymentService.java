package com.ixrorio.hsp.payment.core;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.HSPPaymentCB;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

/**
 * The game's start of a purchase: one product through one store, the result in the game's
 * callback.
 */
public class PaymentService {
	private static final String TAG = "PaymentService";

	/** The game's callback: a success result, or the error code and the message for the user. */
	public interface HSPPurchaseCB {
		void onPurchase(String productId, HSPResult result);
	}

	private static PaymentService sInstance;

	private StoreAction mStoreAction;

	public static synchronized PaymentService getInstance() {
		if (sInstance == null) {
			sInstance = new PaymentService();
		}
		return sInstance;
	}

	public StoreAction getStoreAction() {
		return mStoreAction;
	}

	/** Buys productId through the store; false when the purchase could not start. */
	public boolean requestPurchase(Activity activity, StoreId store, String productId, HSPPurchaseCB cb) {
		try {
			mStoreAction = ((StoreAction) Class.forName(store.getClassName()).getDeclaredConstructor().newInstance()).getInstance();
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "store action unavailable: " + store, e);
			return false;
		}
		CallbackManager.mPurchaseCB = cb;
		CallbackManager.mHSPPaymentCB = new HSPPaymentCB();
		PaymentStateManager.startPurchase(new PaymentHeader(productId, store.getValue(), HSPCore.getInstance().getMemberNo()));
		return mStoreAction.purchase(activity);
	}
}
