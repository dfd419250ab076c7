/*
 * Wraps the game SDK payment call. buildOrderInfo fills a PayOrderInfo with order serial, name,
 * price in cents, ratio, extra info and the SDK's login uid. pay() starts the SDK payment on the
 * game activity and maps the SDK result code to one of the BaiduPayCB methods. A lazily created
 * singleton keeps the callback from the latest pay() call, and the SDK response reads that field
 * when it arrives, not when pay() was called.
 */
package com.ixrorio.hsp.payment.baidu.service;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.util.Log;

public class BaiduPaymentService {
    private final static String TAG = "BaiduPaymentService";
    private static BaiduPaymentService instance = null;	
    

    /**
     * Reported to the callback when pay() is given no order info.
     */
    private static final int ERROR_HSP_BAIDU_PAYERROR = -100;
	
    /**
     * Replaced by every pay() call, including calls that fail early.
     */
    private BaiduPayCB payCB = null;

    /**
     * Created on first use and reused afterwards.
     */
    public static BaiduPaymentService getInstance() {
        if(instance == null) {
            instance = new BaiduPaymentService();
        }
        return instance;
    }

    public void pay(PayOrderInfo payOrderInfo, String privateInfo, BaiduPayCB payCB) {

        // Stored before the null check, so even a rejected call replaces the previous callback.
        this.payCB = payCB;
    	if(payOrderInfo == null) {
    		if(payCB != null)
    			payCB.onBaiduPayFailed(ERROR_HSP_BAIDU_PAYERROR, "payOrderInfo null!!");		
    		return;
    	}
        
        // Result 0 maps to success, -30 to cancel, and -31 or -32 to failure; any other code
        // matches no case and no callback is made.
        BDGameSDK.pay(HSPCore.getInstance().getGameActivity(), payOrderInfo, privateInfo, new IResponse<PayOrderInfo>(){
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraInfo) {
                switch (resultCode) {
                case 0: // success
                    // Each branch checks for null so pay() can run without a listener.
                    if(BaiduPaymentService.this.payCB != null)
                        BaiduPaymentService.this.payCB.onBaiduPaySuccess(resultCode);
                    break;
                case -30: // cancel
                    if(BaiduPaymentService.this.payCB != null)
                        BaiduPaymentService.this.payCB.onBaiduPayCancel(resultCode, resultDesc);
                    break;
                case -31:
                    if(BaiduPaymentService.this.payCB != null)
                        BaiduPaymentService.this.payCB.onBaiduPayFailed(resultCode, resultDesc);
                    break;
                case -32:
                    if(BaiduPaymentService.this.payCB != null)
                        BaiduPaymentService.this.payCB.onBaiduPayFailed(resultCode, resultDesc);	
                break;
                }
            }
        });
    }

    public PayOrderInfo buildOrderInfo(String cooperatorOrderSerial, String productName, long totalPriceCent, int ratio, String extInfo) {
    	Log.d(TAG, "PayOrderInfo");
    	PayOrderInfo payOrderInfo = new PayOrderInfo();
    	payOrderInfo.setCooperatorOrderSerial(cooperatorOrderSerial);
    	payOrderInfo.setProductName(productName);
    	payOrderInfo.setTotalPriceCent(totalPriceCent);
    	payOrderInfo.setRatio(ratio);
    	payOrderInfo.setExtInfo(extInfo);
    	// The uid comes from the SDK's current login, so callers do not supply it.
    	payOrderInfo.setCpUid(BDGameSDK.getLoginUid());
    	
    	return payOrderInfo;
    }
    

    /**
     * Receives the mapped outcome of one pay() call, with the SDK's code and, for cancel and
     * failure, its description.
     */
    public interface BaiduPayCB {
        public void onBaiduPaySuccess(int resultCode);
        public void onBaiduPayCancel(int resultCode, String resultDesc);
        public void onBaiduPayFailed(int resultCode, String resultDesc);
    }
}
