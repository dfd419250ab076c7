/*
 * Pairs a result code with the raw reply text, both fixed at construction.
 */
package com.ixrorio.hspls;

/**
 * A server's answer: result code and text.
 */
public class HandleResponse {

	private final int mResultCode;
	private final String mResultString;

	public HandleResponse(int resultCode, String resultString) {
		mResultCode = resultCode;
		mResultString = resultString;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getResultString() {
		return mResultString;
	}
}
