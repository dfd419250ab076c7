package com.ixrorio.hsp.payment.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client log entry for the payment server: the purchase's header with a detail message and, for
 * store purchases, the purchase data and receipt.
 */
public class ClientStatusData {

	private PaymentHeader mHeader;
	private String mDetailMessage;
	private String mData;
	private String mReceipt;

	public ClientStatusData(PaymentHeader header) {
		mHeader = header;
	}

	public PaymentHeader getHeader() {
		return mHeader;
	}

	public void setHeader(PaymentHeader header) {
		mHeader = header;
	}

	public String getDetailMessage() {
		return mDetailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		mDetailMessage = detailMessage;
	}

	public void setData(String data) {
		mData = data;
	}

	public void setReceipt(String receipt) {
		mReceipt = receipt;
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("header", mHeader == null ? null : mHeader.toJson())
					.put("detailMessage", mDetailMessage).put("data", mData).put("receipt", mReceipt);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
