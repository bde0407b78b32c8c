/*
 * Runs a subclass's handle callback on a dedicated HandlerThread named after the log tag. Messages
 * are posted by send either fire-and-forget or blocking until they have been handled. init must
 * run before send or remove, which return false while no handler exists. release stops the thread,
 * drops pending messages and wakes any blocked sender. A blocking send waits on the shared
 * condition, and InnerHandler signals it after handle returns for messages marked with arg1 = 1.
 */
package com.alipay.xmedia.base.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.xmedia.common.biz.log.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SimpleHandler {

    // 业务命令handler
    private volatile Handler mHandler = null;

    // 业务命令HandlerThread
    private HandlerThread mHandlerThread = null;

    /**
     * The lock and its condition pair a blocking send with the handler thread's completion signal.
     */
    private ReentrantLock mLock = new ReentrantLock();

    private Condition mCondition;

    // Sequence numbers of blocking messages, and those already handled; guarded by mLock.
    private int mSeq = 0;

    private final Set<Integer> mFinished = new HashSet<Integer>();

    // Incremented by release so that blocked senders stop waiting; guarded by mLock.
    private int mReleaseCount = 0;

    private String TAG;

    public SimpleHandler(String log) {
        this.TAG = log;
        mCondition = mLock.newCondition();
    }

    public abstract void handle(int msgId, Object msgObject);

    /**
     * 初始化方法
     *
     * @return
     */
    public boolean init() {
        // An empty tag makes init fail without starting a thread, leaving send and remove
        // returning false.
        if (TextUtils.isEmpty(TAG)) {
            return false;
        }

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new InnerHandler(mHandlerThread.getLooper());

        return true;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (mHandler != null) {
            // Pending messages are dropped, so a sender waiting on one of them is woken by the
            // signalAll below rather than by the handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            mLock.lock();
            mReleaseCount++;
            mCondition.signalAll();
        } finally {
            if (mLock.isLocked()) {
                mLock.unlock();
            }
        }
        /*
         * 清空handler与线程
         */
        mHandler = null;
        mHandlerThread = null;
    }

    /**
     * 清空指定id的消息
     */
    public boolean remove(int what) {
        if (mHandler == null) {
            return false;
        }
        mHandler.removeMessages(what);
        return true;
    }

    /**
     * 发送消息，默认不阻塞，异步发送
     *
     * @param msgId        消息id
     * @param msgObject    消息体
     * @param waitFinished 是否等待处理结束
     * @return
     */
    public boolean send(int msgId, Object msgObject, boolean waitFinished) {
        if (mHandler == null) {
            return false;
        }
        boolean isSuccess = false;
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = msgObject;
        // arg1 tells InnerHandler whether to signal the condition after handling: 1 for a blocking
        // send, 0 otherwise.
        msg.arg1 = waitFinished ? 1 : 0;

        if (waitFinished) {
            try {
                // The lock is taken before posting, so the handler thread cannot signal before
                // await starts; await releases the lock while waiting.
                mLock.lock();
                int releaseCount = mReleaseCount;
                int seq = ++mSeq;
                msg.arg2 = seq;
                isSuccess = mHandler.sendMessage(msg);
                while (!mFinished.remove(seq) && releaseCount == mReleaseCount) {
                    mCondition.await();
                }
            } catch (Throwable ex) {
                Logger.D(TAG, "send exp:", ex);
                // On an interrupt or other error, every pending message with this id is removed,
                // not only this one.
                mHandler.removeMessages(msg.what);
                isSuccess = false;
            } finally {
                if (mLock.isLocked()) {
                    mLock.unlock();
                }
            }
        } else {
            isSuccess = mHandler.sendMessage(msg);
        }
        return isSuccess;
    }

    public class InnerHandler extends Handler {
        private InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handle(msg.what, msg.obj);
            // 同步发送时，处理结束后唤醒等待的发送方
            if (msg.arg1 == 1) {
                try {
                    mLock.lock();
                    mFinished.add(msg.arg2);
                    mCondition.signalAll();
                } finally {
                    if (mLock.isLocked()) {
                        mLock.unlock();
                    }
                }
            }
        }
    }
}
