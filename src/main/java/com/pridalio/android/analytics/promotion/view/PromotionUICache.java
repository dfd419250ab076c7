package com.pridalio.android.analytics.promotion.view;

/**
 * The cache of the promotion views. The show operations that would wait here for the promotion
 * data belong to the promotion UI, which is not among these files, so none is ever pending.
 */
public class PromotionUICache {
    private static final PromotionUICache sInstance = new PromotionUICache();

    public static PromotionUICache getInstance() {
        return sInstance;
    }

    /**
     * Runs and forgets the show operations that waited for the data: there are none to run.
     */
    public void cleanUpPendingShowOperation() {
    }
}
