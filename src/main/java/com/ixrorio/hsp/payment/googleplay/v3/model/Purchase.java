/*
 * Wraps one purchase from the billing service. Its purchase data is parsed once at construction to
 * pull out the token that consumeAsync sends and the developer payload that GooglePlayPurchase
 * turns back into a PaymentHeader.
 */
package com.ixrorio.hsp.payment.googleplay.v3.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service returned it: item type ("inapp" or "subs"), the purchase data
 * (JSON) and its signature.
 */
public class Purchase {

  private final String mItemType;
  private final String mOriginalJson;
  private final String mSignature;
  private final String mToken;
  private final String mDeveloperPayload;

  public Purchase(String itemType, String originalJson, String signature) throws JSONException {
    // Unreadable purchase data throws JSONException here, which IabHelper turns into a failed
    // result; absent token or payload keys give empty strings.
    JSONObject json = new JSONObject(originalJson);
    mItemType = itemType;
    mOriginalJson = originalJson;
    mSignature = signature;
    mToken = json.optString("purchaseToken");
    mDeveloperPayload = json.optString("developerPayload");
  }

  public String getItemType() {
    return mItemType;
  }

  public String getOriginalJson() {
    return mOriginalJson;
  }

  public String getSignature() {
    return mSignature;
  }

  public String getToken() {
    return mToken;
  }

  public String getDeveloperPayload() {
    return mDeveloperPayload;
  }

  @Override
  public String toString() {
    return "Purchase(" + mItemType + "): " + mOriginalJson;
  }
}
