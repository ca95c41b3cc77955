package com.dravaren.basesdk.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer that can be paused and resumed. The task runs on the main thread; a delay of 0
 * or less runs it at the next turn of the main looper.
 */
public class CountDownTask {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;
    private long mRemainingMs;
    private long mStartedAt;
    private boolean mPaused;

    private final Runnable mFire = () -> {
        Runnable task;
        synchronized (this) {
            task = mTask;
            mTask = null;
        }
        if (task != null) {
            task.run();
        }
    };

    /**
     * Replaces any task still waiting.
     */
    public synchronized void start(long delayMs, Runnable task) {
        cancel();
        mTask = task;
        mRemainingMs = Math.max(0, delayMs);
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mFire, mRemainingMs);
    }

    public synchronized void pause() {
        if (mTask == null || mPaused) {
            return;
        }
        mHandler.removeCallbacks(mFire);
        mRemainingMs -= SystemClock.uptimeMillis() - mStartedAt;
        mPaused = true;
    }

    public synchronized void resume() {
        if (mTask == null || !mPaused) {
            return;
        }
        mPaused = false;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mFire, Math.max(0, mRemainingMs));
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mFire);
        mTask = null;
        mPaused = false;
    }

    /**
     * True while a task waits, paused or not.
     */
    public synchronized boolean isRunning() {
        return mTask != null;
    }
}
