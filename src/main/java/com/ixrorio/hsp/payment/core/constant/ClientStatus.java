package com.ixrorio.hsp.payment.core.constant;

/**
 * The steps of a purchase, as the client reports them to the payment server.
 */
public enum ClientStatus {
	CL200_PREPARE_PURCHASE(200),
	CL300_REQUEST_PURCHASE(300),
	CL400_PREPAY_PURCHASE(400),
	CL410_FINISH_PURCHASE(410),
	CL500_ADD_ITEM(500),
	CL509_FAILED_ADDITEM(509),
	CL510_REQUEST_CONSUME(510),
	CL511_RESPONSE_CONSUME(511),
	CL519_FAILED_CONSUME(519),
	CL600_FINISH_PURCHASE(600);

	private final int mValue;

	private ClientStatus(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	/** The step of a header's status value, or null for an unknown value. */
	public static ClientStatus getClientStatus(int value) {
		for (ClientStatus status : values()) {
			if (status.mValue == value) {
				return status;
			}
		}
		return null;
	}
}
