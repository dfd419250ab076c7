package com.ixrorio.hsp.payment.googleplay.v3.model;

/**
 * The billing service's answer to one call: its response code (0 is success) and a message.
 */
public class IabResult {

  private final int mResponse;
  private final String mMessage;

  public IabResult(int response, String message) {
    mResponse = response;
    mMessage = message;
  }

  public int getResponse() {
    return mResponse;
  }

  public String getMessage() {
    return mMessage;
  }

  public boolean isSuccess() {
    return mResponse == 0;
  }

  @Override
  public String toString() {
    return "IabResult: " + mMessage + " (" + mResponse + ")";
  }
}
