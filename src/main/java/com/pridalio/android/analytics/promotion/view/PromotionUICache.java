package com.pridalio.android.analytics.promotion.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the show operations that wait for the promotion data until a poll brings it.
 */
public class PromotionUICache {
    private static final PromotionUICache sInstance = new PromotionUICache();

    private final List<Runnable> mPendingShowOperations = new ArrayList<>();

    public static PromotionUICache getInstance() {
        return sInstance;
    }

    public synchronized void addPendingShowOperation(Runnable operation) {
        mPendingShowOperations.add(operation);
    }

    /**
     * Runs the waiting show operations once the data has arrived, and forgets them.
     */
    public void cleanUpPendingShowOperation() {
        List<Runnable> operations;
        synchronized (this) {
            operations = new ArrayList<>(mPendingShowOperations);
            mPendingShowOperations.clear();
        }
        for (Runnable operation : operations) {
            operation.run();
        }
    }
}
