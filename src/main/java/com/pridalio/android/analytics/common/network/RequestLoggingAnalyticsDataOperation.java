/*
 * Runs a PromotionRequest on a new thread for each execute call and reports the outcome to exactly
 * one of two listeners. The request and both listeners must be set before execute. The listeners
 * are called on that background thread, not the main thread.
 */
package com.pridalio.android.analytics.common.network;

/**
 * Sends a request on its own thread and hands the reply, or the error, to its listeners.
 */
public class RequestLoggingAnalyticsDataOperation {
    private RequestOperation.IOnCompleteListener<String> mOnCompleteListener;
    private RequestOperation.IOnFailListener mOnFailListener;
    private PromotionRequest mRequest;

    public void setOnCompleteListener(RequestOperation.IOnCompleteListener<String> listener) {
        mOnCompleteListener = listener;
    }

    public void setOnFailListener(RequestOperation.IOnFailListener listener) {
        mOnFailListener = listener;
    }

    public void setRequest(PromotionRequest request) {
        mRequest = request;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = mRequest.send();
                } catch (Exception e) {
                    // Any exception from send, runtime ones included, goes to onFail, and
                    // onComplete is then skipped.
                    mOnFailListener.onFail(e);
                    return;
                }
                // Called outside the try, so an exception thrown by onComplete is not passed to
                // onFail.
                mOnCompleteListener.onComplete(reply);
            }
        }, "RequestLoggingAnalyticsDataOperation").start();
    }
}
