package com.pridalio.android.analytics.common.network;

/**
 * The listeners through which a request operation hands back its result.
 */
public class RequestOperation {
    public interface IOnCompleteListener<T> {
        void onComplete(T data);
    }

    public interface IOnFailListener {
        void onFail(Exception e);
    }
}
