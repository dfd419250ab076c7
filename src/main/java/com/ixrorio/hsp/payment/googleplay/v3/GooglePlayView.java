package com.ixrorio.hsp.payment.googleplay.v3;

import com.ixrorio.hsp.payment.core.util.PaymentUtil;

/**
 * What the Google Play purchase shows over the game: its progress dialog.
 */
public class GooglePlayView {

  public static void closeGooglePlayView() {
    PaymentUtil.stopProgressDialog(null);
  }
}
