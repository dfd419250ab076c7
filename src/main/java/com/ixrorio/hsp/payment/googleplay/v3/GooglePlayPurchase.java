/*
 * Runs a Google Play purchase in steps across threads. purchase() shows a progress dialog and
 * queues a worker that asks the payment server to prepare, stores the returned transaction id on
 * the current header and starts the billing flow with the header's JSON as developer payload. The
 * billing listener runs on the main thread and hands a successful purchase to
 * GooglePlayAddItemCommand on the pool, and each failure here goes through
 * PaymentUtil.runPurchaseCallback, which closes the dialog and tells the game. The remaining
 * public methods serve that command: they recover the header from the payload, add the item with
 * the receipt and signature, and send logs.
 */
package com.ixrorio.hsp.payment.googleplay.v3;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googleplay.v3.command.GooglePlayAddItemCommand;
import com.ixrorio.hsp.payment.googleplay.v3.model.IabResult;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.payment.googleplay.v3.service.IabHelper;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Google Play's purchase: prepare at the payment server, buy with the header as developer payload,
 * then GooglePlayAddItemCommand gives the item and consumes it.
 */
public class GooglePlayPurchase extends StoreAction {

  private static GooglePlayPurchase sInstance;

  private IabHelper mIabHelper;
  private String mData;

  /**
   * A single shared object held in a static field; the instance PaymentService creates by
   * reflection is used only to reach it.
   */
  @Override
  public synchronized StoreAction getInstance() {
    if (sInstance == null) {
      sInstance = new GooglePlayPurchase();
    }
    return sInstance;
  }

  public synchronized IabHelper getIabHelper() {
    if (mIabHelper == null) {
      mIabHelper = new IabHelper(ResourceUtil.getContext());
    }
    return mIabHelper;
  }

  @Override
  public boolean purchase(Activity activity) {
    if (activity == null) {
      return false;
    }
    // Read before the worker starts, so the worker keeps the header PaymentService just set even
    // if another purchase replaces it later.
    final PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
    PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));
    HSPThreadPoolManager.execute(new Runnable() {
      @Override
      public void run() {
        final ClientStatusData data = new ClientStatusData(header);
        try {
          HSPPaymentResult result = ServerRequestManager.requestPrepare(header, "{}");
          // A zero code with a zero transaction id still fails, and then 524289 is passed as the
          // error code because the server's own code is 0.
          if (result.getCode() != 0 || result.getTxId() == 0) {
            PaymentUtil.runPurchaseCallback(data, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
                result.getCode() != 0 ? result.getCode() : 524289, "prepare failed: " + result.getMessage(),
                ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"), null);
            return;
          }
          header.setTxId(result.getTxId());
          PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.SUCCESS);
          // The header is serialized after setTxId, so the payload carries the transaction id that
          // add item needs. launchPurchaseFlow blocks this worker and calls back on the main
          // thread.
          getIabHelper().launchPurchaseFlow(header.getProductId(), "inapp", header.toJson().toString(), new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
              if (result.isSuccess()) {
                // Add item contacts the server, so it is moved off the main thread where this
                // listener runs.
                HSPThreadPoolManager.execute(new GooglePlayAddItemCommand(purchase));
              } else {
                PaymentUtil.runPurchaseCallback(data, header.getProductId(), ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
                    528389, "google play purchase failed: " + result, result.getMessage(), null);
              }
            }
          });
        } catch (Exception e) {
          PaymentUtil.runPurchaseCallback(data, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
              528387, "GooglePlayPurchase exception", ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
        }
      }
    });
    // True only means the work was queued; the purchase's outcome reaches the game through the
    // callback.
    return true;
  }

  @Override
  public boolean closePaymentService() {
    return false;
  }

  /** The header that purchase() put into the purchase's developer payload, or null. */
  public PaymentHeader getPaymentHeader(Purchase purchase) {
    return PaymentHeader.fromJson(purchase.getDeveloperPayload());
  }

  /** Gives the item of the header's transaction at the payment server, with the purchase as receipt. */
  public HSPPaymentResult googlePlayAddItem(Purchase purchase, PaymentHeader header) {
    mData = purchase.getSignature();
    return ServerRequestManager.requestAddItem(header, getReceipt(purchase), mData);
  }

  /** The signature of the purchase last sent to add item. */
  public String getData() {
    return mData;
  }

  public String getReceipt(Purchase purchase) {
    return purchase.getOriginalJson();
  }

  public void sendLogAsync(final ClientStatusData data) {
    HSPThreadPoolManager.execute(new Runnable() {
      @Override
      public void run() {
        ServerRequestManager.writeLog(data);
      }
    });
  }
}
