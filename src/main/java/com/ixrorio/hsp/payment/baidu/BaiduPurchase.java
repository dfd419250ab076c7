/*
 * Registers the Baidu purchase screen with the UI factory and starts a purchase. It does this by
 * showing a progress dialog on the UI thread and queuing BaiduPrepareCommand on the shared thread
 * pool. A static instance is created lazily by getInstance and dropped by releaseInstance, and
 * each construction registers the screen's URI again.
 */
package com.ixrorio.hsp.payment.baidu;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.baidu.command.BaiduPrepareCommand;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class BaiduPurchase extends StoreAction {
	private static final String TAG = "BaiduPurchase";

	private static BaiduPurchase sInstance;

	public BaiduPurchase() {
		// Maps the payment.baidu.purchase URI to BaiduIAPView, with _topbarShow and _gnbShow set
		// to false.
		HSPUiFactory.registerUiUri("payment.baidu.purchase", "com.ixrorio.hsp.payment.baidu.BaiduIAPView", "_topbarShow=false&_gnbShow=false");
	}

	@Override
	public synchronized StoreAction getInstance() {

		if( sInstance==null) {
			sInstance = new BaiduPurchase();
		}
		return sInstance;
	}

	public static void releaseInstance() {
		sInstance = null;
	}

	@Override
	public boolean purchase(final Activity activity) {

		// A null activity fails at once, with no dialog or callback.
		if ( activity == null ) {
			return false;
		}

		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				final PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();

				PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));

				// The catch covers only submitting the command. Failures inside
				// BaiduPrepareCommand happen on the pool thread and are not caught here.
				try {
					Log.d( TAG, "BaiduPrepareCommand start.");
					HSPThreadPoolManager.execute(new BaiduPrepareCommand(activity));
				} catch (Exception e) {
					final ClientStatusData data = new ClientStatusData(header);
					data.setDetailMessage("Fail to start baidu shop View.");

					PaymentUtil.runPurchaseCallback(
							data
							, header.getProductId()
							, ClientStatus.CL200_PREPARE_PURCHASE
							, ClientStatusCode.LIBRARY_EXCEPTION
							, 528387
							, data.getDetailMessage()
							, ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
				}
			}
		});

		// True means only that the work was posted to the UI thread, not that preparation
		// succeeded.
		return true;
	}


	@Override
	public boolean closePaymentService() {

		// Does no work and reports false.
		return false;
	}
}
