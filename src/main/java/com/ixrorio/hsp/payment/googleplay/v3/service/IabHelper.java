/*
 * Wraps the billing service calls for one package name. launchPurchaseFlow calls the service on
 * the caller's thread, while consumeAsync moves the call to the thread pool. Both build an
 * IabResult from the service's response code and post the listener to the main thread, so the
 * listener has not necessarily run when the method returns.
 */
package com.ixrorio.hsp.payment.googleplay.v3.service;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.googleplay.v3.model.IabResult;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.ui.UiThreadUtil;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3): buys and consumes; listeners are called on
 * the main thread.
 */
public class IabHelper {

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  private static final int API_VERSION = 3;

  private final String mPackageName;

  public IabHelper(Context context) {
    mPackageName = context.getPackageName();
  }

  /** Buys sku; the developer payload comes back in the purchase. */
  public void launchPurchaseFlow(String sku, String itemType, String developerPayload, final OnIabPurchaseFinishedListener listener) {
    // This is a blocking call, and GooglePlayPurchase makes it from a pool worker rather than the
    // main thread.
    Bundle buy = InAppBillingService.getBuyIntent(API_VERSION, mPackageName, sku, itemType, developerPayload);
    int response = buy.getInt("RESPONSE_CODE");
    Purchase purchase = null;
    try {
      // A Purchase is only built on response 0, so any other response, or unreadable purchase
      // data, reaches the listener with a null purchase.
      if (response == 0) {
        purchase = new Purchase(itemType, buy.getString("INAPP_PURCHASE_DATA"), buy.getString("INAPP_DATA_SIGNATURE"));
      }
    } catch (JSONException e) {
      response = -1002; // the purchase data could not be read
    }
    final Purchase result = purchase;
    final IabResult iabResult = new IabResult(response, response == 0 ? "Success" : "Purchase not completed");
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        listener.onIabPurchaseFinished(iabResult, result);
      }
    });
  }

  /**
   * The listener gets the same Purchase back with the result, so it can tell which purchase the
   * answer is for.
   */
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    HSPThreadPoolManager.execute(new Runnable() {
      @Override
      public void run() {
        int response = InAppBillingService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
        final IabResult result = new IabResult(response, response == 0 ? "Successful consume of sku" : "Error consuming sku");
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onConsumeFinished(purchase, result);
          }
        });
      }
    });
  }
}
