/*
 * Runs submitted Runnables one at a time, in the order posted, on a single HandlerThread started
 * in the constructor, until release stops it.
 */
package com.alipay.android.phone.blox.framework;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

public class HandlerThreadExcutor implements Executor {
    private static final String TAG = "HandlerThreadExcutor";
    private HandlerThread mHandlerThread;

    private Handler mHandler;
    public HandlerThreadExcutor() {
        mHandlerThread = new HandlerThread("HandlerThreadExcutor");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public void execute(final Runnable callback) {
        try {
            // After release mHandler is null, so post throws and the task is only logged, never
            // run.
            mHandler.post(callback);
        }catch (Throwable t){
            BloxLog.LogE(TAG, "execute exception", t);
        }
    }

    public void release(){
        try {
            if (mHandler != null) {
                // Pending tasks are removed before quitSafely, and both fields are nulled so a
                // second release does nothing.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mHandlerThread != null) {
                boolean quited = mHandlerThread.quitSafely();
                mHandlerThread = null;

                BloxLog.LogD(TAG, "release, quited = " + quited);
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "release exception", t);
        }
    }
}
