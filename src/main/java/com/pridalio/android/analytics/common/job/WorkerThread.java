package com.pridalio.android.analytics.common.job;

/**
 * Runs execute() on its own thread, named mName. It holds the thread rather than being one, so that
 * subclasses can define stop().
 */
public abstract class WorkerThread {
    protected final Object mLock = new Object();
    protected String mName;
    protected volatile boolean mRunning = false;
    protected volatile boolean mTerminationReserved = false;
    protected volatile Thread mThread;

    public void start() {
        mRunning = true;
        mTerminationReserved = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, mName);
        mThread.start();
    }

    public void stop() {
        mRunning = false;
    }

    /**
     * Called when execute() ends.
     */
    protected void close() {
        mRunning = false;
    }

    public abstract void execute();
}
