// Stand-in for Google Play's in-app billing service (the Play Store's IInAppBillingService, API 3) that IabHelper talks to.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A buy answers unpaid (response 1, as a user who does not pay) unless a test's own call to
 * setNextPurchasePaid() says otherwise; then the purchase data and signature come back in the
 * answer (the Play Store's own purchase screen is not there) and the item is owned. Only an owned
 * purchase token can be consumed; anything else answers 8 (item not owned).
 */
public final class InAppBillingService {

    private static final Set<String> OWNED = new HashSet<String>();
    private static boolean sNextPurchasePaid;
    private static int sOrders;

    private InAppBillingService() {
    }

    /** A test's call: the next buy is paid. */
    public static synchronized void setNextPurchasePaid() {
        sNextPurchasePaid = true;
    }

    public static synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!sNextPurchasePaid) {
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }
        sNextPurchasePaid = false;
        int order = ++sOrders;
        String token = packageName + "." + sku + ".token." + order;
        try {
            answer.putString("INAPP_PURCHASE_DATA", new JSONObject().put("orderId", "GPA." + order)
                    .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", developerPayload).put("purchaseToken", token).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer.putString("INAPP_DATA_SIGNATURE", "signature-of-" + token);
        answer.putInt("RESPONSE_CODE", 0);
        OWNED.add(token);
        return answer;
    }

    public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return OWNED.remove(purchaseToken) ? 0 : 8;
    }
}
