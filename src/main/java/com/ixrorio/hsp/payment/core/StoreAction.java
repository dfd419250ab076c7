package com.ixrorio.hsp.payment.core;

import android.app.Activity;

/**
 * A store's purchase: the current PaymentHeader's product is bought through the store.
 */
public abstract class StoreAction {

	/** The store's one instance. */
	public abstract StoreAction getInstance();

	/** Starts buying the current header's product; false when it cannot start. */
	public abstract boolean purchase(Activity activity);

	public abstract boolean closePaymentService();
}
