package com.ixrorio.hsp.payment.core.constant;

/**
 * The stores a purchase can go through: the store's id at the payment server and the class of its
 * store action.
 */
public enum StoreId {
	CN_BAIDU("BAIDU", "com.ixrorio.hsp.payment.baidu.BaiduPurchase"),
	GOOGLE_PLAY("GOOGLE", "com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase");

	private final String mValue;
	private final String mClassName;

	private StoreId(String value, String className) {
		mValue = value;
		mClassName = className;
	}

	public String getValue() {
		return mValue;
	}

	public String getClassName() {
		return mClassName;
	}
}
