package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.PaymentHeader;

/**
 * The state of the purchase in progress: its header and whether a result was delivered.
 */
public class PaymentStateManager {

	public enum PurchaseResult {
		NONE, SUCCESS, FAILURE
	}

	private static PaymentHeader sCurrentPaymentHeader;
	private static PurchaseResult sPurchaseResult = PurchaseResult.NONE;

	/** Starts a purchase: its header is current, no result yet. */
	public static synchronized void startPurchase(PaymentHeader header) {
		sCurrentPaymentHeader = header;
		sPurchaseResult = PurchaseResult.NONE;
	}

	public static synchronized PaymentHeader getCurrentPaymentHeader() {
		return sCurrentPaymentHeader;
	}

	public static synchronized void setCurrentPaymentHeader(PaymentHeader header) {
		sCurrentPaymentHeader = header;
	}

	public static synchronized PurchaseResult getPurchaseResult() {
		return sPurchaseResult;
	}

	public static synchronized void setPurchaseResult(PurchaseResult result) {
		sPurchaseResult = result;
	}

	/** Nothing in this SDK reads whether a purchase or its progress dialog is under way. */
	public static void setProcessingPurchase(boolean processing) {
	}

	public static void setShowingProgressDialog(boolean showing) {
	}

	/** No store of this SDK runs a payment timer, so leaving a store screen has none to stop. */
	public static void cancelTimer() {
	}
}
