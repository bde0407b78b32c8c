/*
 * Wraps an Android Handler so that subclasses receive messages through the abstract handleMessage.
 * Messages run either on a HandlerThread this class starts itself or on a Looper the caller gives.
 * The post, send and remove methods forward to that Handler and do nothing once release has
 * cleared it.
 */
package com.alipay.xmedia.editor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class MediaHandler {
    private HandlerThread mHandlerThread;
    /**
     * Declared volatile so that a release on one thread is seen by callers posting from other
     * threads.
     */
    private volatile Handler mHandler;


    public MediaHandler(String name) {
        StringBuilder threadName = new StringBuilder();
        threadName.append(name);
        threadName.append("-");
        // Appending hashCode gives each instance a distinct thread name.
        threadName.append(this.hashCode());
        mHandlerThread = new HandlerThread(threadName.toString());
        mHandlerThread.start();
        // getLooper blocks until the started thread has prepared its Looper, so the Handler can be
        // built right after start.
        mHandler = new InnerHandler(mHandlerThread.getLooper());
    }

    public MediaHandler (Looper looper) {
        // This instance owns no thread here, so release only clears queued work and leaves the
        // given Looper running.
        mHandler = new InnerHandler(looper);
    }

    public void post(Runnable mRunnable) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(mRunnable);
        }
    }

    public void release() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (mHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and runnable of this
            // Handler, not just one what code.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        mHandlerThread = null;
    }

    public void removeMessage(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(what);
        }
    }


    public void sendEmptyMessage(int what){
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public Message obtainMessage(int what, Object obj) {
        // After release mHandler is null, so the message has no target and sending it does nothing.
        return Message.obtain(mHandler, what, obj);
    }


    public void sendMessage(Message msg){
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }


    public void sendMessageDelayed(Message msg,long delayMills){
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessageDelayed(msg,delayMills);
        }
    }


    public void removeMessage(Runnable mRunnable) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
    }

    public abstract void handleMessage(Message msg);

    public class InnerHandler extends Handler{
        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatch reaches the outer subclass on the Looper's thread.
            MediaHandler.this.handleMessage(msg);
        }
    }
}
