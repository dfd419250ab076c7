/*
 * Runs the prepare step of a purchase by sending the current payment header and the SDK user id to
 * the server. On success it stores the returned transaction id in the shared header, records CL200
 * success, and opens the screen registered as "payment.baidu.purchase" with price, product name
 * and payment sequence. Failures report through a purchase callback and stop. The
 * payment-agreement codes also open a web view at the server's return URL. Later steps rely on the
 * txId written into the header and the sequence saved through HSPBip.setPaySeq.
 */
package com.ixrorio.hsp.payment.baidu.command;

import android.app.Activity;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.baidu.HSPBaidu;

import org.json.JSONObject;

/**
 * 결제 Prepare 요청용 커맨드
 */
public class BaiduPrepareCommand implements Runnable{
	private final String TAG = "BaiduPrepareCommand";
	
	/**
	 * Used only for its application context when the prepare success is recorded.
	 */
	private final Activity mActivity;
	
	public BaiduPrepareCommand(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	public void run() {
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clStatusData = new ClientStatusData(header);
		try{
			JSONObject jsonInfo = new JSONObject();
			// The uid travels inside a JSON string as the prepare request's extra information.
			jsonInfo.put("uid", HSPBaidu.getInstance().getUserId());
			Log.e(TAG,"uid = "+HSPBaidu.getInstance().getUserId());
			HSPPaymentResult result = ServerRequestManager.requestPrepare(header, jsonInfo.toString());
			// Handled like the add-item step: the received code is replaced by 528384 with
			// NO_RESPONSE and the timeout text.
			if (result.getCode() == 528389) {
				clStatusData.setDetailMessage("Server has responded incorrectly");
				PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(),ClientStatus.CL200_PREPARE_PURCHASE,
				     ClientStatusCode.NO_RESPONSE, 528384, clStatusData.getDetailMessage(),
				     ResourceUtil.getString("hsp.payment.err.msg.network.timeout"), null);
				return;
			} else if (result.getCode() == 0) {
				// success
				long txId = result.getTxId();
				// A zero txId counts as failure even with code 0, because the header must carry a
				// real transaction id for later steps.
				if (txId == 0) {
					clStatusData.setDetailMessage("prepareResponse txId is zero.");
					PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(),
							ClientStatus.CL200_PREPARE_PURCHASE,
						 ClientStatusCode.RESPONSE_FAIL,
						 524289,
						 clStatusData.getDetailMessage(),
						 ResourceUtil.getString("hsp.payment.err.msg.exception"),
						 null);
					return;
				}
				// Writing into the shared header lets later commands that read
				// PaymentStateManager's header see this transaction.
				header.setTxId(txId);
				Log.d(TAG, "Prepare success txId:" + txId);

				clStatusData.setHeader(header);
				clStatusData.setDetailMessage("Prepare success");

				// Success is recorded before the UI lookup, so a missing screen or sequence below
				// is reported under CL300 although prepare itself succeeded.
				PaymentUtil.updateClientStatus(mActivity.getApplicationContext(), 
						clStatusData, 
						ClientStatus.CL200_PREPARE_PURCHASE, 
						ClientStatusCode.SUCCESS);

				
				// A null result means no UI is registered under this key, so the purchase cannot
				// continue.
				HSPUiUri uri = HSPUiFactory.getUiUri("payment.baidu.purchase");
				if ( uri == null ) {
					clStatusData.setDetailMessage("HSP UiUri not registered");
					PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(), ClientStatus.CL300_REQUEST_PURCHASE
										, ClientStatusCode.RESPONSE_FAIL,
					                     528387, 
					                     clStatusData.getDetailMessage(), 
					                     ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"), null);
					return;
				}
				
				// The value is cast to String, so a non-string value throws and is reported by the
				// catch block as a library exception.
				String paySeq = (String)result.getJsonInfos("billingPaymentSequence");
				// TextUtils.isEmpty treats both null and "" as missing.
				if (TextUtils.isEmpty(paySeq)) {
					Log.d(TAG, "paySeq is null");
					clStatusData.setDetailMessage("paySeq is null");
					PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(),ClientStatus.CL300_REQUEST_PURCHASE
							,ClientStatusCode.RESPONSE_FAIL, 528389,
							clStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"), null);
					return;
				}
				HSPBip.setPaySeq(paySeq);
				
				// Price and product name are not checked and are passed to the screen as returned.
				String price = (String) result.getJsonInfos("price");
				String productName = (String) result.getJsonInfos("productName");
				
				uri.setParameter("price", price);
				uri.setParameter("productName", productName);
				// The payment sequence doubles as the order id for the purchase screen.
				uri.setParameter("order_id", paySeq);
				HSPUiLauncher.getInstance().launch(uri);
			} else if (result.getCode() == 655618 ||
					result.getCode() == 655619) { 
				// payment agreement required
				String url = result.getReturnUrl();
				clStatusData.setDetailMessage("Needs Payment Agreement");
				PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(),
						ClientStatus.CL200_PREPARE_PURCHASE,
				     ClientStatusCode.DISAGREEMENT,
				     result.getCode(),
				     clStatusData.getDetailMessage(),
				     null,
				     null);
				// The agreement page opens only after the callback has been made.
				PaymentUtil.showWebView(url);
			} else {
				// The server message serves as both the detail and the text shown to the user.
				clStatusData.setDetailMessage(result.getMessage());
				PaymentUtil.runPurchaseCallback(clStatusData, 
				     header.getProductId(),
				     ClientStatus.CL200_PREPARE_PURCHASE,
				     ClientStatusCode.RESPONSE_FAIL,
				     result.getCode(),
				     clStatusData.getDetailMessage(),
				     clStatusData.getDetailMessage(),
				     null);
			}
		}catch(Exception e){
			clStatusData.setDetailMessage("BaiduPrepareCommand exception");
			PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(), 
					ClientStatus.CL200_PREPARE_PURCHASE, 
					ClientStatusCode.LIBRARY_EXCEPTION,
					528387, 
					clStatusData.getDetailMessage(), 
					ResourceUtil.getString("hsp.payment.err.msg.exception"),
					e);
		}
	}
}
