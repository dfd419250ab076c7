/*
 * Runs the item-grant step for the current purchase by reading the shared payment header from
 * PaymentStateManager, asking the server to add the item, and turning the result into a purchase
 * callback with status CL500_ADD_ITEM. Four outcomes are handled: the 528389 response, code 0, any
 * other code, or an exception. Each reports through the callback and then closes the purchase
 * view, so the flow ends here whatever the server answers. As a Runnable it takes no input, and
 * everything it needs comes from the shared header.
 */
package com.ixrorio.hsp.payment.baidu.command;

import com.ixrorio.hsp.payment.baidu.BaiduIAPView;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * 아이템 지급 요청용 커맨드
 */
public class BaiduAddItemCommand implements Runnable {
	private final String TAG = "BaiduAddItemCommand";
	
	@Override
	public void run() {
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		// Built before the try block so the catch branch can still report against the same header.
		ClientStatusData clStatusData = new ClientStatusData(header);
		try {
			// The two extra arguments are sent as empty strings, and only the result's code picks
			// the branch below, while status and message are just logged or passed on.
			HSPPaymentResult result = ServerRequestManager.requestAddItem(header, "", "");
			String status = result.getPaymentStatus();
			int errorcode = result.getCode();
			String errorMessage = result.getMessage();
			Log.d(TAG, "status : " + status);
			Log.d(TAG, "code : " + errorcode);
			Log.d(TAG, "message : " + errorMessage);
			
			// The received code is not passed on, so the callback gets 528384 with NO_RESPONSE and
			// the user sees the network-timeout text.
			if(errorcode == 528389){ //server responded incorrectly
				Log.d(TAG, "storegateway responded incorrectly");
				clStatusData.setDetailMessage("Server has responded incorrectly");
				PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(), 
						ClientStatus.CL500_ADD_ITEM, 	//clientStatus 
						ClientStatusCode.NO_RESPONSE,	//ClientStatusCode 
						528384, //ErrorStatusCode
						clStatusData.getDetailMessage(), //detailMessage
						ResourceUtil.getString("hsp.payment.err.msg.network.timeout"),  //error message
						null);
				BaiduIAPView.closeIAPView();
				
			}else if(errorcode == 0){ //if success
				Log.d(TAG, "storegateway AddItem success");
				clStatusData.setDetailMessage(errorMessage);
				// On success the server message becomes the detail message and no user-facing
				// error text is given.
				PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(), 
						ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.SUCCESS, 
						errorcode,
						errorMessage,
						null,
						null);
				BaiduIAPView.closeIAPView();
			}else{	//if success response returned but add item failure
				Log.d(TAG, "storegateway AddItem fail");
				// Any nonzero code other than 528389 lands here, and status, code and message are
				// folded into the detail so the caller can see the server's reason.
				clStatusData.setDetailMessage("AddItem fail. status : "+ status + "code : " + errorcode + "message : " + errorMessage );
				PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(), 
						ClientStatus.CL500_ADD_ITEM, ClientStatusCode.RESPONSE_FAIL, errorcode,
						clStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), null);
				BaiduIAPView.closeIAPView();
			}
		} catch (Exception e) {
			clStatusData.setDetailMessage("BaiduAddItemCommand exception");
			// The exception is handed to the callback with code 528387, so the cause reaches the
			// caller instead of being swallowed.
			PaymentUtil.runPurchaseCallback(clStatusData, header.getProductId(), 
					ClientStatus.CL500_ADD_ITEM, ClientStatusCode.LIBRARY_EXCEPTION, 
					528387, 
					clStatusData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), e);
			BaiduIAPView.closeIAPView();
		}
	}

}
