/*
 * Hosts the Baidu in-app purchase screen. It reads the order details from the launching URI,
 * optionally asks the user to confirm, then builds a Baidu order and hands it to
 * BaiduPaymentService. The SDK callbacks send a success to a delayed item-grant report, and a
 * cancel or failure to a failure report, each through PaymentUtil.runPurchaseCallback. Shared
 * state lives in static managers: PaymentStateManager holds the current payment header that each
 * step reads and onClose clears, and HSPInternalState is locked on an SDK result and unlocked by
 * closeIAPView. Closing with no recorded purchase result reports a user cancel.
 */
package com.ixrorio.hsp.payment.baidu;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.PayOrderInfo;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.baidu.service.BaiduPaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.HSPPaymentCB;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class BaiduIAPView extends ContentViewContainer {
	private static final String TAG = "BaiduIAPView";

	/**
	 * Order details are captured once at construction, and startBaiduPurchase reads them later, so
	 * they must be set before onCreate runs.
	 */
	private String mProductId = null;
	private String mProductName = null;
	private String mPrice = null;
	private String mOrderId = null;

	/**
	 * Installed as CallbackManager's shared payment callback in onCreate. Its after-purchase hook
	 * tears down all views through closeIAPView, and its redeem hook does nothing.
	 */
	public class BaiduCB extends HSPPaymentCB {
		private static final String TAG = "BaiduCB";

		public BaiduCB() {
			super();
		}

		@Override
		protected void onAfterPurchaseListener() {
			Log.d(TAG, "onAfterPaymentListener");
			closeIAPView();
		}

		@Override
		protected void onAfterRedeemListener() { }
	}

	/**
	 * Needs PaymentStateManager to already hold a current header, because the product id is read
	 * from it. Name, price and order id come from URI parameters and are null when absent.
	 */
	public BaiduIAPView(HSPUiUri uri) {
		super(uri);
		setView(ResourceUtil.getLayout("hsp_payment_translucent"));

		mProductId = PaymentStateManager.getCurrentPaymentHeader().getProductId();
		mProductName = uri.getParameter("productName");
		mPrice = uri.getParameter("price");
		mOrderId = uri.getParameter("order_id");
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		Log.d( TAG, "onCreate called.");

		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(header);

		// The field is static, so this replaces whatever callback an earlier screen installed.
		CallbackManager.mHSPPaymentCB = new BaiduCB();

		try {
			Log.d( TAG, "baidu purchase start.");
			//Update Log data
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					data.setDetailMessage("baidu sdk payment start.");
					ServerRequestManager.writeLog(data);
				}
			});

			// With the confirm popup enabled, the purchase starts only from the Yes button. No and
			// a dialog cancel both log the abort and close the view without calling the SDK.
			if (CacheManager.isUseConfirmPopup() == true) {
				Log.d(TAG, "isUseConfirmPopup: true");
				DialogManager.showAlertDialogWithOkCancelButton(
						ResourceUtil.getString("hsp.payment.msg.confirm.purchase")
						, ResourceUtil.getString("hsp.payment.btn.yes")
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Log.d(TAG, "start baidu Purchase");
								startBaiduPurchase();
							}
						}
						, ResourceUtil.getString("hsp.payment.btn.no")
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HSPThreadPoolManager.execute(new Runnable() {
									@Override
									public void run() {
										ClientStatusData data = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
										data.setDetailMessage(
												"Cancel payment before the start of baidu payment.");

										ServerRequestManager.writeLog(data);
									}
								});

								closeIAPView();
							}
						}
						, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								HSPThreadPoolManager.execute(new Runnable() {
									@Override
									public void run() {
										ClientStatusData data = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
										data.setDetailMessage(
												"Cancel payment before the start of baidu payment.");

										ServerRequestManager.writeLog(data);
									}
								});

								closeIAPView();
							}
						}
				);
			} else {
				Log.d(TAG, "start baidu purchase - isUseConfirmPopup: false");
				startBaiduPurchase();
			}
		}
		catch (Exception e) {
			// Covers failures while showing the dialog or, with no popup, while building and
			// submitting the order. Exceptions thrown later from the dialog listeners do not reach
			// this catch.
			data.setDetailMessage("BaiduIAPView exception");

			PaymentUtil.runPurchaseCallback(
					data
					, header.getProductId()
					, ClientStatus.CL200_PREPARE_PURCHASE
					, ClientStatusCode.LIBRARY_EXCEPTION
					, 528387
					, data.getDetailMessage()
					, ResourceUtil.getString("hsp.payment.err.msg.exception")
					, e);
		}

	}

	@Override
	public void onResume() {
		// Exceptions from the parent resume are logged and swallowed rather than passed to the
		// caller.
		try {
			Log.d(TAG,  "onResume called.");

			super.onResume();
		} catch (Exception e) {
			Log.e(TAG, "onResume exception : ", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause Called.");
		// Leaving the screen drops the progress dialog and the payment timer so neither outlives
		// the paused view.
		DialogManager.closeProgressDialog();
		PaymentStateManager.cancelTimer();
	}

	@Override
	public void onClose() {
		super.onClose();

		Log.d(TAG, "onClose Called.");

		// Captured before the finally block clears the current header, so the cancel report below
		// still has a product id and status.
		final PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();

		try {
			DialogManager.closeProgressDialog();
			PaymentStateManager.setShowingProgressDialog(false);
		} catch (Exception e) {
			Log.e(TAG, "onDestroy Fail.", e);
		} finally {
			final ClientStatusData data;
			Log.d(TAG, "PaymentStateManager.getPurchaseResult() : ." + PaymentStateManager.getPurchaseResult());
			// NONE means no purchase result was recorded, so the user is treated as having left
			// before finishing. Any other result skips the cancel report.
			if ( PaymentStateManager.getPurchaseResult() == PaymentStateManager.PurchaseResult.NONE ) {
				data = new ClientStatusData(header);
				data.setDetailMessage("baidu GameShop User Canceled.");

				PaymentUtil.runPurchaseCallback(
						data
						, header.getProductId()
						, ClientStatus.getClientStatus(header.getStatus())
						, ClientStatusCode.USER_CANCELED
						, 524296
						, data.getDetailMessage()
						, ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled")
						, null);
			}
			// Clearing comes after the cancel report, which still reads the header's product id
			// and status.
			PaymentStateManager.setCurrentPaymentHeader(null);
		}
	}

	/**
	 * Static so that BaiduCB and the dialog buttons can call it. Unlocking comes first, so the
	 * lock taken by the SDK result handlers is released even if a later step throws.
	 */
	public static void closeIAPView() {
		Log.d(TAG, "closeIAPView Called.");
		try {
			HSPInternalState.unlock();
			DialogManager.closeProgressDialog();
			PaymentStateManager.setShowingProgressDialog(false);
			HSPUiLauncher.getInstance().closeAllView();
		} catch (Exception e) {
			Log.e(TAG, "onPurchaseStateChange error", e);
		}
	}

	private void startBaiduPurchase() {

		String notifyUrl = "";
		// Chooses the production or alpha transaction endpoint by the configured launching zone,
		// with the Baidu store id appended as the last path segment.
		if (HSPConfiguration.getInstance(ResourceUtil.getContext()).isRealLaunchingZone()) {
			notifyUrl = "https://pay.example/transactions/"
					+ StoreId.CN_BAIDU.getValue();
		} else {
			notifyUrl = "https://alpha-pay.example/transactions/"
					+ StoreId.CN_BAIDU.getValue();
		}
		Log.d(TAG, "notifyUrl: " + notifyUrl);

		// The price is parsed as yuan and converted to whole fen: "12.5" becomes 1250.0 and rounds
		// to 1250. A null or non-numeric price throws before any order is sent.
		PayOrderInfo orderInfo = BaiduPaymentService.getInstance().buildOrderInfo(
				mOrderId, // cpOrderId
				mProductName, // productName
				Math.round(Float.parseFloat(mPrice) * 100), // realPrice (in cent Yuan)
				1, // count
				"baiduPay"
		);

		// The cancel and failed callbacks share one handler, so the reported status does not tell
		// them apart. Only the SDK result code in the log does.
		BaiduPaymentService.getInstance().pay(orderInfo, notifyUrl, new BaiduPaymentService.BaiduPayCB() {
			@Override
			public void onBaiduPaySuccess(int resultCode) {
				onPurchaseSuccess(resultCode);
			}

			@Override
			public void onBaiduPayCancel(int resultCode, String errMsg) {
				onPurchaseCancelOrFailed(resultCode, errMsg);
			}

			@Override
			public void onBaiduPayFailed(int resultCode, String errMsg) {
				onPurchaseCancelOrFailed(resultCode, errMsg);
			}
		});

	}

	private void onPurchaseSuccess(final int resultCode) {

		Log.d(TAG, "onBaiduPurchaseSuccess!!");

		// Captured now, so the delayed report below still uses this header even if onClose clears
		// the current one during the wait.
		final PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();

		final ClientStatusData data = new ClientStatusData(header);

		/*
		* Block 처리를 Purchase가 끝나고 풀어주도록 변경.
		* .onResume이 백버튼처리 등으로다시 호출되는경우 Block이 풀릴수 있다.
		* 이 경우 onClose나 다시 실행될때 가로/세로 호출 등의
		* Activity reloading 때문에 Activity가 종료(onPause가 호출되어)
		* Endsession이 가능한 상태로 되어서 종료가 가능하다.
		* 그래서 호출을 막기위해 성공이나 canceled 시에는 호출되어도 Block을 못풀게
		* 막을필요가 있다
		*/
		HSPInternalState.lock();
		data.setDetailMessage("Baidu's sdk payment is success. resultCode :" + resultCode);

		// Records CL410_FINISH_PURCHASE right away; the add-item status is reported only after the
		// delay below.
		PaymentUtil.updateClientStatus(
				ResourceUtil.getContext()
				, data
				, ClientStatus.CL410_FINISH_PURCHASE
				, ClientStatusCode.SUCCESS);

		//Update Log data
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestManager.writeLog(data);
			}
		});

		final Handler handler = new Handler(Looper.getMainLooper());
		// Any existing progress dialog is replaced, so a single processing dialog is shown during
		// the wait.
		PaymentUtil.stopProgressDialog(ResourceUtil.getActivity());
		PaymentUtil.showProgressDialog(ResourceUtil.getActivity()
				, ResourceUtil.getString("hsp.payment.msg.processing"));

		Log.d(TAG, "Baidu payment resultCode :" + resultCode);

		// Runs on the main looper after 6000 ms. It reports CL500_ADD_ITEM success with code 0 and
		// no user message or exception.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.setDetailMessage("baidu payment resultCode :" + resultCode);
				PaymentUtil.runPurchaseCallback(
						data
						, header.getProductId()
						, ClientStatus.CL500_ADD_ITEM
						, ClientStatusCode.SUCCESS
						, 0
						, data.getDetailMessage(), null, null);

			}
		}, 6000);
	}

	/**
	 * Handles both SDK cancel and failure. It reports CL400_PREPAY_PURCHASE with RESPONSE_FAIL and
	 * passes the SDK's errMsg as the user message.
	 */
	private void onPurchaseCancelOrFailed(final int resultCode, String errMsg) {
		Log.d(TAG, "Baidu payment resultCode :" + resultCode + ". It is canceled or failed to baidu purchase");
		final PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(header);

		/*
		 * Block 처리를 Purchase가 끝나고 풀어주도록 변경.
		 * .onResume이 백버튼처리 등으로다시 호출되는경우 Block이 풀릴수 있다.
		 * 이 경우 onClose나 다시 실행될때 가로/세로 호출 등의
		 * Activity reloading 때문에 Activity가 종료(onPause가 호출되어)
		 * Endsession이 가능한 상태로 되어서 종료가 가능하다.
		 * 그래서 호출을 막기위해 성공이나 canceled 시에는 호출되어도 Block을 못풀게
		 * 막을필요가 있다
		 */
		HSPInternalState.lock();

		data.setDetailMessage("baidu payment :. It is canceled or failed to baidu purchase");
		PaymentUtil.runPurchaseCallback(
				data
				, header.getProductId()
				, ClientStatus.CL400_PREPAY_PURCHASE
				, ClientStatusCode.RESPONSE_FAIL
				, 528389
				, data.getDetailMessage()
				, errMsg
				, null);

		// The processing flag is cleared only after the failure callback returns, so it stays set
		// while that callback runs.
		PaymentStateManager.setProcessingPurchase(false);
	}
}
