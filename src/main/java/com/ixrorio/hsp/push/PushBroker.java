package com.ixrorio.hsp.push;

import android.content.Context;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Hands subscription requests to the register class that PushType names for the push type in use.
 */
final class PushBroker {
  private static final String TAG = PushBroker.class.getSimpleName();

  private static PushBroker sInstance;

  private final HSPPushManager.PushType mPushType = HSPPushManager.PushType.TCPush_TENCENT;

  private PushBroker() {

  }

  static synchronized PushBroker getInstance() {
    if (sInstance == null) {
      sInstance = new PushBroker();
    }
    return sInstance;
  }

  boolean requestSubscription(Context context) {
    return callRegister(context, "requestSubscription");
  }

  boolean requestUnsubscription(Context context) {
    return callRegister(context, "requestUnsubscription");
  }

  /** Calls the register class's static method; a failure to call it counts as false. */
  private boolean callRegister(Context context, String method) {
    if (ResourceUtil.getContext() == null) {
      ResourceUtil.initialize(context);
    }
    try {
      return (Boolean) Class.forName(mPushType.getClassName()).getMethod(method).invoke(null);
    } catch (Exception e) {
      Log.e(TAG, mPushType.getType() + " " + method + " failed : " + e);
      return false;
    }
  }
}
