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
	private static boolean sProcessingPurchase;
	private static boolean sShowingProgressDialog;

	/** Starts a purchase: its header is current, no result yet. */
	public static synchronized void startPurchase(PaymentHeader header) {
		sCurrentPaymentHeader = header;
		sPurchaseResult = PurchaseResult.NONE;
		sProcessingPurchase = true;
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

	public static synchronized void setProcessingPurchase(boolean processing) {
		sProcessingPurchase = processing;
	}

	public static synchronized void setShowingProgressDialog(boolean showing) {
		sShowingProgressDialog = showing;
	}

	/** No store of this SDK runs a payment timer, so leaving a store screen has none to stop. */
	public static void cancelTimer() {
	}
}
