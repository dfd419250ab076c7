/*
 * Holds one purchase's identity and the last step it reached. toJson serializes it for payment
 * server requests and for the Google Play developer payload, and fromJson rebuilds it from that
 * payload. Product, store and member are fixed at construction, while the transaction id, step,
 * code and time change as the purchase advances.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the payment server knows it: product, store, member, transaction id and the
 * step (status, code, time) it last reached.
 */
public class PaymentHeader {

	private final String mProductId;
	private final String mStoreId;
	private final long mMemberNo;
	/**
	 * Stays 0 until setTxId stores the id from a prepare answer; GooglePlayPurchase treats a 0 id
	 * from the server as a failed prepare.
	 */
	private long mTxId;
	private int mStatus = ClientStatus.CL200_PREPARE_PURCHASE.getValue();
	private int mCode = ClientStatusCode.SUCCESS.getValue();
	private long mCurrentTime = System.currentTimeMillis();

	public PaymentHeader(String productId, String storeId, long memberNo) {
		mProductId = productId;
		mStoreId = storeId;
		mMemberNo = memberNo;
	}

	public String getProductId() {
		return mProductId;
	}

	public void setTxId(long txId) {
		mTxId = txId;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setCode(int code) {
		mCode = code;
	}

	public void setCurrentTime(long currentTime) {
		mCurrentTime = currentTime;
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("productId", mProductId).put("storeId", mStoreId)
					.put("memberNo", mMemberNo).put("txId", mTxId).put("status", mStatus)
					.put("code", mCode).put("time", mCurrentTime);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The header written by toJson(), or null when the text is not one. */
	public static PaymentHeader fromJson(String text) {
		// Any missing key, wrong type or unreadable text, including a purchase whose payload was
		// absent, makes this return null instead of throwing.
		try {
			JSONObject json = new JSONObject(text);
			PaymentHeader header = new PaymentHeader(json.getString("productId"), json.getString("storeId"), json.getLong("memberNo"));
			header.mTxId = json.getLong("txId");
			header.mStatus = json.getInt("status");
			header.mCode = json.getInt("code");
			header.mCurrentTime = json.getLong("time");
			return header;
		} catch (Exception e) {
			return null;
		}
	}
}
