/*
 * Runs Runnables on an executor held by each instance. On first use, excute takes a share of the
 * shared executor when useInnerThread is set, else creates a private single-thread executor, if
 * none is set; release shuts a private executor down. There is also a shared
 * HandlerThreadExcutor, guarded by
 * sLock and counted by sCount. It is released and cleared when release brings the count to zero or
 * below.
 */
package com.alipay.android.phone.blox.framework;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器，按需创建内部线程执行任务
 */
public class Excutor {
    private static final String TAG = "Excutor";
    /**
     * Shared by all instances and created lazily; it is read and written only under sLock.
     */
    private static HandlerThreadExcutor mHandlerExcutor;
    private Executor mExecutor;
    /**
     * Counts holders of the shared executor; createHandlerExctor adds one and release takes one
     * away.
     */
    private static int sCount;
    private static final Object sLock = new Object();
    private boolean useInnerThread = false;

    public Excutor() {
    }


    private void createHandlerExctor() {
        synchronized (sLock) {
            // Only the first caller creates the shared executor; later callers reuse it and only
            // raise the count.
            if (mHandlerExcutor == null) {
                mHandlerExcutor = new HandlerThreadExcutor();
                BloxLog.LogD(TAG, "HandlerExcutor create finish");
            }
            mExecutor = mHandlerExcutor;
            ++sCount;
            BloxLog.LogD(TAG, "HandlerExcutor created, count = " + sCount);
        }
    }

    private void gurranteeExcutor() {
        if (null != mExecutor) {
            return;
        }

        synchronized (sLock) {
            if (useInnerThread) {
                createHandlerExctor();
                return;
            }
        }

        // Falls back to a private single-thread executor that this instance keeps until release.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void excute(Runnable runnable) {
        try {
            gurranteeExcutor();
            // Any Throwable from execute, such as a rejection, is logged and not passed to the
            // caller.
            mExecutor.execute(runnable);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "callback exception", e);
        }
    }

    public void release() {

        synchronized (sLock) {
            // The count goes down only when this instance holds a share of the shared executor.
            boolean held = mExecutor != null && mExecutor == mHandlerExcutor;
            int count = held ? --sCount : sCount;
            // The instance detaches from the shared executor whenever it gives back its share.
            if (held) {
                mExecutor = null;
            }
            // A private executor is shut down, so its worker thread ends once its tasks are done.
            if (mExecutor instanceof ExecutorService) {
                ((ExecutorService) mExecutor).shutdown();
                mExecutor = null;
            }

            // At zero or below, the shared executor is released and cleared, so the next
            // createHandlerExctor builds a new one.
            if (count <= 0) {
                if (null != mHandlerExcutor) {
                    mHandlerExcutor.release();
                    mHandlerExcutor = null;
                    BloxLog.LogD(TAG, "HandlerExcutor release finish");
                }

            }
            BloxLog.LogD(TAG, "HandlerExcutor released, count = " + sCount);
        }
    }

    /**
     * @param used       设置是否使用内部线程
     */
    public void useInnerThread(boolean used) {
        synchronized (sLock) {
            // Written under sLock so that release reads a value consistent with its own locked
            // section.
            useInnerThread = used;
        }
    }

}
