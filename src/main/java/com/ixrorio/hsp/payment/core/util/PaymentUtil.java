package com.ixrorio.hsp.payment.core.util;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.WebPageView;
import com.ixrorio.hsp.util.Log;

/**
 * The end of every purchase (client status, server log, the game's callback) and the payment
 * screens' dialogs.
 */
public class PaymentUtil {
	private static final String TAG = "PaymentUtil";

	/**
	 * Ends the purchase: the step is recorded and logged at the server, the result kept, and the game's
	 * callback gets a success (errorCode 0) or errorCode with the user message (else the detail) on
	 * the main thread.
	 */
	public static void runPurchaseCallback(final ClientStatusData data, final String productId, ClientStatus status, ClientStatusCode code,
			int errorCode, String detailMessage, String userMessage, Exception e) {
		Log.d(TAG, "purchase " + productId + " ended at " + status + " " + code + " (" + errorCode + "): " + detailMessage);
		if (e != null) {
			Log.e(TAG, detailMessage, e);
		}
		data.setDetailMessage(detailMessage);
		updateClientStatus(ResourceUtil.getContext(), data, status, code);
		PaymentStateManager.setPurchaseResult(errorCode == 0 ? PaymentStateManager.PurchaseResult.SUCCESS : PaymentStateManager.PurchaseResult.FAILURE);
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestManager.writeLog(data);
			}
		});

		final HSPResult result = errorCode == 0 ? HSPResult.getSuccessResult("PAYMENT")
				: HSPResult.getResult("PAYMENT", errorCode, userMessage != null ? userMessage : detailMessage);
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopProgressDialog(null);
				CallbackManager.mHSPPaymentCB.onPurchase(productId, result);
			}
		});
	}

	/** Stamps the step, its code and the time on the data's header. */
	public static void updateClientStatus(Context context, ClientStatusData data, ClientStatus status, ClientStatusCode code) {
		PaymentHeader header = data.getHeader();
		header.setStatus(status.getValue());
		header.setCode(code.getValue());
		header.setCurrentTime(System.currentTimeMillis());
	}

	public static void showProgressDialog(Activity activity, String message) {
		DialogManager.showProgressDialog(message);
	}

	public static void stopProgressDialog(Activity activity) {
		DialogManager.closeProgressDialog();
	}

	/** Opens a page (the payment agreement) in the SDK's web page view. */
	public static void showWebView(String url) {
		HSPUiFactory.registerUiUri("payment.agreement", WebPageView.class.getName());
		HSPUiUri uri = HSPUiFactory.getUiUri("payment.agreement");
		uri.setParameter("url", url);
		HSPUiLauncher.getInstance().launch(uri);
	}
}
