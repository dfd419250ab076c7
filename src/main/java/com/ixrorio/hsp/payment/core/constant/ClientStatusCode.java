/*
 * How a purchase step ended; getValue gives the number that PaymentHeader sends to the payment
 * server as its code.
 */
package com.ixrorio.hsp.payment.core.constant;

/**
 * How a purchase step ended.
 */
public enum ClientStatusCode {
	SUCCESS(0),
	USER_CANCELED(1),
	RESPONSE_FAIL(2),
	NO_RESPONSE(3),
	LIBRARY_EXCEPTION(4),
	DISAGREEMENT(5);

	private final int mValue;

	private ClientStatusCode(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
