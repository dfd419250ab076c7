/*
 * Runs a repeating promotion fetch on a worker thread. execute() first cleans up expired UI
 * resources, then calls polling() until the thread stops running or a reserved termination is seen
 * after at least one round. Each round builds a request map in makePromotionPollingData(), sends
 * it through request(), and waits on mLock until a listener callback notifies. The success
 * callback passes the response text to PromotionUIBuilder and clears pending show operations in
 * PromotionUICache. Both callbacks clear mWakeup and notify the lock, and wakeup() cuts a round
 * short in a way that depends on the thread's current state.
 */
package com.pridalio.android.analytics.promotion.job;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls promotion data in a loop. Each round sends one request, then blocks on mLock until that
 * request's success or failure callback, or wakeup(), releases it, then waits pollingInterval
 * seconds before the next round.
 */
public class PromotionPollingThread extends WorkerThread {
    public static final String NAME = "PromotionPollingThread";

    private static final String TAG = NAME;
    /**
     * Default number of seconds between rounds; 300 becomes a 300000 ms sleep in polling().
     */
    private static final int INTERVAL_PROMOTION_POLLING = 300;

    /**
     * Set by wakeup() when the thread is neither waiting nor sleeping, so that the next interval
     * sleep is skipped; both callbacks clear it.
     */
    volatile boolean mWakeup = false;
    /**
     * Becomes true on the first successful response, and nothing shown here sets it back to false.
     */
    volatile boolean mNetworkStable = false;
    /**
     * Counts finished rounds, so that execute() honours a reserved termination only after at least
     * one poll has completed.
     */
    volatile int mPollingCount = 0;

    /**
     * Interval in seconds. A value of 0 gives Thread.sleep(0), and the success callback restores
     * it to the default.
     */
    int pollingInterval = INTERVAL_PROMOTION_POLLING;

    public PromotionPollingThread() {
        mName = NAME;
    }

    /*
      네트워크가 이전처리 포함해서 정상적으로 1번 수행되었는지 여부
     */
    public boolean isNetworkStable() {
        return mNetworkStable;
    }

    private void setNetworkStable() {
        mNetworkStable = true;
    }

    private void addPollingCount() {
        ++mPollingCount;
    }

    private int getPollingCount() {
        return mPollingCount;
    }

    /**
     * Reserves termination only while the thread is running. The loop checks the flag at the top
     * of the next round, and polling() skips the interval sleep while it is set.
     */
    @Override
    public void stop() {
        Tracer.debug(TAG, "Promotion Thread Termination Reserved...");
        if (mRunning) {
            mTerminationReserved = true;
        }
    }

    @Override
    public void execute() {
        Tracer.debug(TAG, "PromotionPollingThread start");

        PromotionUIBuilder.getInstance().cleanupExpiredResource();

        try {
            while (mRunning) {
                // Requiring a count above zero means a stop() that comes before the first round
                // still lets one full poll run.
                if (getPollingCount() > 0 && mTerminationReserved) {
                    break;
                }

                polling();
            }
        } finally {
            Tracer.debug(TAG, "PromotionPollingThread execute post process");
            // Runs in finally, so the thread closes even when polling() throws an unchecked
            // exception.
            close();
        }

        Tracer.debug(TAG, "PromotionPollingThread end");
    }

    private void polling() {
        synchronized (mLock) {
            try {
                // Untimed wait for the reply, only when request() sent one; a payload that could
                // not be built sends nothing.
                if (request()) {
                    mLock.wait();
                }
                // The interval is skipped when wakeup() came early or termination is reserved.
                if (!mWakeup && !mTerminationReserved) {
                    Thread.sleep(pollingInterval * 1000L);
                }
            } catch (InterruptedException e) {
                // An interrupt ends either wait like a notify, and the round is still counted.
                Tracer.debug(TAG, "====polling interrupted" + e.getMessage());
            }
        }

        // Counted outside the lock, whether the round ended by notify, interrupt or a request that
        // was never sent.
        addPollingCount();
    }

    private RequestData makePromotionPollingData() {
        Settings settings = Settings.getInstance();

        try {
            Map<String, Object> dataMap = new HashMap<>();
            Map<String, Object> headerMap = new HashMap<>();

            // The transaction id is narrowed to int before it goes into the header map.
            headerMap.put("transactionId", (int) TransactionIdCounter.getInstance().getTransactionId());

            dataMap.put("header", headerMap);
            dataMap.put("userId", InformationUtil.getCampaignUserId());
            dataMap.put("appId", settings.getObjectForKey("appId"));
            dataMap.put("appVersion", settings.getObjectForKey("appVersion"));
            dataMap.put("operatingSystem", "aos");
            dataMap.put("countryCode", InformationUtil.getCountryCode());
            dataMap.put("languageCode", InformationUtil.getLanguageCode());
            dataMap.put("deviceId", InformationUtil.getDeviceId());
            dataMap.put("lastModifiedTime", PromotionUIBuilder.getInstance().getModifiedTime());
            dataMap.put("loggingUserId", InformationUtil.getCampaignDeviceId());

            return RequestData.createWithMapData(dataMap);
        } catch (Exception e) {
            Tracer.error(TAG, "====makePromotionPollingData : " + e.getMessage());
        }
        return null;
    }

    private boolean request() {
        Settings settings = Settings.getInstance();
        final RequestData reqData = makePromotionPollingData();
        if (null != reqData) {
            Tracer.debug(TAG, "=> request promotion : " + reqData.toString());

            // The target host comes from settings under "promotionHost".
            String promotionUrl = settings.getObjectForKey("promotionHost");

            Tracer.debug(TAG, "=> request promotion : " + promotionUrl);
            RequestLoggingAnalyticsDataOperation req = new RequestLoggingAnalyticsDataOperation();
            req.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
                @Override
                public void onComplete(String data) {
                    Tracer.debug(TAG, "=> response promotion : " + data);
                    // Marked stable on every success before the lock is taken, so
                    // isNetworkStable() can read true slightly before the poller is released.
                    setNetworkStable();

                    // If this callback runs on another thread, it cannot take mLock until the
                    // poller's mLock.wait() releases it, so its notifyAll is not lost.
                    synchronized (mLock) {
                        try {
                            PromotionUIBuilder.getInstance().addPromotionData(data);

                            // 프로모션 데이터 수신 이후 결과를 사용하는 대기 PromotionOperation 요청을 정리한다.
                            PromotionUICache.getInstance().cleanUpPendingShowOperation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (pollingInterval == 0) {
                                pollingInterval = INTERVAL_PROMOTION_POLLING;
                            }
                            // Clearing mWakeup here means a wakeup() that arrived before this
                            // reply does not skip the coming interval.
                            mWakeup = false;
                            mLock.notifyAll();
                        }
                    }

                    Tracer.debug(TAG, String.format("promotion fetch success.. length:%d polling:%d",
                        data.length(), pollingInterval));
                }
            });

            req.setOnFailListener(new RequestOperation.IOnFailListener() {
                @Override
                public void onFail(Exception e) {
                    synchronized (mLock) {
                        // Failure also releases the poller; the next round follows after the
                        // polling interval.
                        mWakeup = false;
                        mLock.notifyAll();
                    }
                    Tracer.debug(TAG, String.format("promotion data fetch fail, polling:%d", pollingInterval));
                }
            });

            req.setRequest(new PromotionRequest(reqData, promotionUrl));
            req.execute();
        }
        // True exactly when a request was built and executed, which tells polling() whether to
        // wait for a callback.
        return null != reqData;
    }

    @Override
    protected void close() {
        super.close();
    }

    /**
     * A WAITING thread is notified, which ends mLock.wait(). A TIMED_WAITING thread is
     * interrupted, which ends Thread.sleep and is caught in polling(). In any other state the flag
     * is set so that the next sleep is skipped.
     */
    public void wakeup() {
        // Before the worker thread exists there is nothing to wake, so the call only logs.
        if (null == mThread) {
            Tracer.debug(TAG, "[WARNING] promotion polling thread is null");
            return;
        }

        if (mThread.getState() == Thread.State.WAITING) {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        } else if (mThread.getState() == Thread.State.TIMED_WAITING) {
            mThread.interrupt();
        } else {
            mWakeup = true;
        }
    }
}
