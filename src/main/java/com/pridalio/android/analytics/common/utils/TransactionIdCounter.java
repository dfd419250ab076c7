/*
 * One process-wide counter that hands out rising transaction ids.
 */
package com.pridalio.android.analytics.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out a new transaction id for each request.
 */
public class TransactionIdCounter {
    private static final TransactionIdCounter sInstance = new TransactionIdCounter();

    private final AtomicLong mTransactionId = new AtomicLong();

    public static TransactionIdCounter getInstance() {
        return sInstance;
    }

    public long getTransactionId() {
        // incrementAndGet on a fresh AtomicLong gives 1 first, then 2, 3 and so on, and concurrent
        // callers each get a distinct value.
        return mTransactionId.incrementAndGet();
    }
}
