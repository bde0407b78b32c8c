/*
 * Base class that links a native graph node to Java logic. Native entry points create a
 * FunctorContext on initialize, then forward initialize, execute, uninitialize and option calls to
 * the abstract hooks, logging and swallowing any Throwable. A locked task queue lets other threads
 * post Runnables; each post signals the context, and excuteQueueTask runs one task per call.
 * Uninitialize runs the subclass hook, then drops pending tasks, then resets the context.
 */
package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Java Functor实现基类。每个Graph的自定义Functor都是这个类的子类
 */

public abstract class BloxBaseFunctor {
    private static final String TAG = "BloxBaseFunctor";
    /**
     * Guarded by its own monitor; every access below synchronizes on it.
     */
    private final Queue<Runnable> mRunables = new LinkedList<>();
    /**
     * Null until onNativeInitialize runs, so addQueueTask and the lifecycle calls need initialize
     * to have happened first.
     */
    protected FunctorContext mFunctorContext;

    @InvokeByNative
    public BloxBaseFunctor() {
    }

    private void clearTaskQueue() {
        synchronized (mRunables) {
            mRunables.clear();
        }
    }

    public final void addQueueTask(Runnable task) {
        synchronized (mRunables) {
            mRunables.add(task);
            // The context is signalled while the queue lock is still held, so the task is already
            // queued when readyToExcute runs.
            mFunctorContext.readyToExcute();
        }
    }

    public final void excuteQueueTask() {
        synchronized (mRunables) {
            try {
                // Only one task is removed per call. It runs while the lock is held, so an
                // addQueueTask from another thread waits until it ends. A task that throws is
                // logged and not retried.
                Runnable task = mRunables.poll();
                if (null != task) {
                    task.run();
                }
            } catch (Throwable e) {
                BloxLog.LogE(TAG, "excuteQueueTask error", e);
            }
        }
    }

    public final boolean isQueueEmpty() {
        synchronized (mRunables) {
            return mRunables.isEmpty();
        }
    }

    @InvokeByNative
    public final boolean onNativeInitialize(long contextHandle, String implClassName) {
        try {
            BloxLog.LogD(TAG, "onNativeInitialize  implClassName = " + implClassName);
            // A new context wraps the handle each time, replacing any earlier one.
            mFunctorContext = new FunctorContext(contextHandle);
            return onInitialize(mFunctorContext);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeInitialize exception", e);
        }

        return false;
    }

    @InvokeByNative
    public final boolean onNativeUninitialize(long handle) {
        boolean result = false;

        try {
            // result keeps the hook's value even if a later step throws; it stays false only when
            // the hook itself throws.
            result = onUninitialize(mFunctorContext);

            // 子类释放自己资源之后需要将不能执行的任务移除掉
            clearTaskQueue();

            // 完结对应的context
            mFunctorContext.reset();
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeUninitialize exception", e);
        }

        return result;
    }

    @InvokeByNative
    public final boolean onNativeExecute(long contextHandle) {
        try {
            // The handle argument is not used; the context created at initialize is passed
            // instead.
            return onExecute(mFunctorContext);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeExecute exception", e);
        }

        return false;
    }

    @InvokeByNative
    public final void onNativeSetOption(String optionName, Object value) {
        try {
            onSetOption(optionName, value);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "onNativeSetOption exception", e);
        }
    }

    /**
     * Default does nothing; subclasses override it to receive options.
     */
    public void onSetOption(String optionName, Object value) {

    }

    public abstract boolean onInitialize(FunctorContext context) throws FunctorContextInvalidException;

    public abstract boolean onUninitialize(FunctorContext context) throws FunctorContextInvalidException;

    public abstract boolean onExecute(FunctorContext context) throws FunctorContextInvalidException;

}
