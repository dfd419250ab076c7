package com.ixrorio.hsp.payment.core.model;

import org.json.JSONObject;

/**
 * The payment server's answer: status, code (0 is success), message and the request's values
 * (txId, billingPaymentSequence, price, productName, returnUrl).
 */
public class HSPPaymentResult {

	private final JSONObject mJson;

	public HSPPaymentResult(JSONObject json) {
		mJson = json;
	}

	public String getPaymentStatus() {
		return mJson.optString("status", null);
	}

	public int getCode() {
		return mJson.optInt("code");
	}

	public String getMessage() {
		return mJson.optString("message", null);
	}

	public long getTxId() {
		return mJson.optLong("txId");
	}

	public String getReturnUrl() {
		return mJson.optString("returnUrl", null);
	}

	/** A value of the answer, or null. */
	public Object getJsonInfos(String key) {
		return mJson.opt(key);
	}
}
