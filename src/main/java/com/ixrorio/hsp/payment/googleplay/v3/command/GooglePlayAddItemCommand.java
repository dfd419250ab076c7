/*
 * Runs the item-granting step that follows a Google Play purchase and, for one-time in-app items,
 * the consumption after it. run() reads the header of the payment in progress and the header
 * parsed from the purchase, asks GooglePlayPurchase to add the item, and logs the result. A failed
 * grant is reported through the purchase callback and closes the view. For "inapp" items a
 * successful grant posts a task to the UI thread that starts consumeAsync, and
 * mConsumeFinishedListener reports the final result and closes the view. For "subs" items
 * completion is reported at once. The listener reads payloadHeader, so it depends on run() having
 * set it.
 */
package com.ixrorio.hsp.payment.googleplay.v3.command;

import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayView;
import com.ixrorio.hsp.payment.googleplay.v3.model.IabResult;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.payment.googleplay.v3.service.IabHelper;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

/**
 * One instance handles one purchase, and its header fields carry state from run() into the consume
 * listener.
 */
public class GooglePlayAddItemCommand implements Runnable {
  
  private final String TAG = GooglePlayAddItemCommand.class.getSimpleName();
  
  private final Purchase mPurchase;
  private GooglePlayPurchase mGooglePlayPurchase = null;
  private IabHelper mIabHelper = null;
  
  /**
   * Kept per command, so that the consume listener, which fires later, reads the headers of its own
   * purchase.
   */
  private PaymentHeader prepareHeader = null;
  private PaymentHeader payloadHeader = null;
  
  public GooglePlayAddItemCommand(Purchase purchase) {
    mPurchase = purchase;
    // The store action is cast to GooglePlayPurchase, so a store action of any other type throws
    // ClassCastException when the command is built.
    mGooglePlayPurchase = (GooglePlayPurchase)PaymentService.getInstance().getStoreAction();
    mIabHelper = mGooglePlayPurchase.getIabHelper();
  }

  @Override
  public void run() {
    // Both headers are read when the command runs, not when it is built.
    prepareHeader = PaymentStateManager.getCurrentPaymentHeader();
    payloadHeader = mGooglePlayPurchase.getPaymentHeader(mPurchase);
    
    // When no header can be parsed from the purchase, the failure is reported with the current
    // payment's header, and the method returns before any item is granted.
    if (payloadHeader == null){
      ClientStatusData data = new ClientStatusData(prepareHeader);
      data.setDetailMessage("additem [failed] - PaymentHeader parsing is failed");
      
      // Callback 응답
      PaymentUtil.runPurchaseCallback(  data, 
          prepareHeader.getProductId(), 
          ClientStatus.CL509_FAILED_ADDITEM, 
          ClientStatusCode.RESPONSE_FAIL, 
          528386, 
          data.getDetailMessage(),
          ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"),
          null );
      return;
    }
    
    ClientStatusData data = null;
    // For subscriptions the current payment header replaces the parsed one, so both the status
    // data and the add-item request use prepareHeader. getItemType() must not be null, since
    // equals is called on it.
    if (mPurchase.getItemType().equals("subs")) {
      data = new ClientStatusData(prepareHeader);
      payloadHeader = prepareHeader;
    } else {
      data = new ClientStatusData(payloadHeader);
    }
    
    // The data and receipt are read from mGooglePlayPurchase after this call, so they reflect the
    // state that googlePlayAddItem left behind.
    HSPPaymentResult paymentResult = mGooglePlayPurchase.googlePlayAddItem(mPurchase, payloadHeader);
    data.setData(mGooglePlayPurchase.getData());
    data.setReceipt(mGooglePlayPurchase.getReceipt(mPurchase));
    
    final String status = paymentResult.getPaymentStatus();
    final int code = paymentResult.getCode();
    final String message = paymentResult.getMessage();
    
    Log.d(TAG, "status : "+status+", code : "+code+", message : "+message);
    
    // Only code 0 counts as success. Any other code goes to the failure branch and is passed
    // unchanged to the callback.
    if( code == 0 ) {
      PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
      
      data.setDetailMessage("additem [success]");
      mGooglePlayPurchase.sendLogAsync(data);
      
      // An item type other than "inapp" or "subs" gets the success status and log but no callback
      // and no view close in this method.
      if (mPurchase.getItemType().equals("inapp")) {
        Log.d(TAG, "Purchase item is started consumption.");
        // Consumption starts on the UI thread with fresh status data built from payloadHeader. The
        // CL510 status is recorded before consumeAsync is called.
        UiThreadUtil.runOnUiThread( new Runnable() {
          @Override
          public void run() {
            // ClientStatusData 생성할때 IAPHeader를 사용.
            ClientStatusData data = new ClientStatusData(payloadHeader);
            data.setData(mGooglePlayPurchase.getData());
            data.setReceipt(mGooglePlayPurchase.getReceipt(mPurchase));
            PaymentUtil.updateClientStatus( ResourceUtil.getContext(), data, ClientStatus.CL510_REQUEST_CONSUME, ClientStatusCode.SUCCESS);
            
            data.setDetailMessage("consume [start]");
            mGooglePlayPurchase.sendLogAsync(data);
            
            mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
          }
        });
        
      } else if (mPurchase.getItemType().equals("subs")) {
        // Subscriptions are not consumed, so the transaction is reported complete right after the
        // grant.
        PaymentUtil.runPurchaseCallback(  data, 
            payloadHeader.getProductId(), 
            ClientStatus.CL600_FINISH_PURCHASE, 
            ClientStatusCode.SUCCESS, 
            0, 
            "transaction [complete]", 
            null,
            null );
        
        GooglePlayView.closeGooglePlayView();
      }           
    } else {
      // The detail message carries the status, code and message returned by the add-item call, for
      // example "additem [failed] - status : X, code : 3, message : Y".
      data.setDetailMessage("additem [failed] - status : "+status+", code : "+code+", message : "+message);
      PaymentUtil.runPurchaseCallback(  data, 
          payloadHeader.getProductId(), 
          ClientStatus.CL500_ADD_ITEM, 
          ClientStatusCode.RESPONSE_FAIL, 
          code, 
          data.getDetailMessage(),
          ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"),
          null );
      
      GooglePlayView.closeGooglePlayView();
    }
  }
  
  /**
   * Created as a field initializer when the command is built, but it reads payloadHeader, which
   * only run() sets.
   */
  private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
      
      ClientStatusData data = new ClientStatusData(payloadHeader);
      data.setData(mGooglePlayPurchase.getData());
      data.setReceipt(mGooglePlayPurchase.getReceipt(purchase));
      
      if (result.isSuccess()) {
        Log.d(TAG, "Consumption successful. Provisioning.");
        
        // The success log uses the header of the current payment rather than payloadHeader. Time,
        // status and code are written straight onto the header object that getHeader() returns.
        ClientStatusData data_purchaseSuccess = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
        data_purchaseSuccess.setDetailMessage("consume [success]");
        data_purchaseSuccess.getHeader().setCurrentTime(System.currentTimeMillis());
        data_purchaseSuccess.getHeader().setStatus(ClientStatus.CL511_RESPONSE_CONSUME.getValue());
        data_purchaseSuccess.getHeader().setCode(ClientStatusCode.SUCCESS.getValue());
        mGooglePlayPurchase.sendLogAsync(data_purchaseSuccess);
        
        PaymentUtil.runPurchaseCallback(  data, 
            payloadHeader.getProductId(), 
            ClientStatus.CL600_FINISH_PURCHASE, 
            ClientStatusCode.SUCCESS, 
            0, 
            "transaction [complete]", 
            null,
            null );
      }
      else {
        Log.e(TAG, "Error while consuming: " + result);
        
        // The message combines the IabResult text with its response code in parentheses.
        data.setDetailMessage("cosume [failed] - "+result.getMessage()+"("+result.getResponse()+")");
        mGooglePlayPurchase.sendLogAsync(data);
             
        PaymentUtil.runPurchaseCallback(  data, 
            payloadHeader.getProductId(), 
            ClientStatus.CL519_FAILED_CONSUME, 
            ClientStatusCode.RESPONSE_FAIL, 
            528389, 
            data.getDetailMessage(),
            ResourceUtil.getString("hsp.payment.err.msg.exception"),
            null );
      }
      
      // The view closes whether consumption succeeded or failed.
      GooglePlayView.closeGooglePlayView();
    }
  };
}
