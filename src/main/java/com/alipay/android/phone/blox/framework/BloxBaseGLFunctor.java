/*
 * Adapts BloxBaseFunctor so that each lifecycle hook runs on the GL thread. Every final override
 * posts a Runnable through context.runOnGLThread that calls the matching onGL method and stores
 * its boolean in a one-element array. The method then returns whatever that array holds once
 * runOnGLThread returns. A FunctorContextInvalidException inside the GL hook is logged and turned
 * into false. Other exceptions are not caught in the Runnable.
 */
package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;

/**
 * 需要在OpenGL环境有EGLContext在执行Functor任务的基类，自定义的GLFunctor可以直接继承这个实现Functor类
 */
public abstract class BloxBaseGLFunctor extends BloxBaseFunctor {
    private static final String TAG = "BloxBaseGLFunctor";

    public BloxBaseGLFunctor() {
        super();
    }

    @Override
    public final boolean onInitialize(final FunctorContext context) throws FunctorContextInvalidException {
        // A one-element array lets the anonymous Runnable write a result that this final method
        // can read back. It stays false if the Runnable has not run by the time runOnGLThread
        // returns.
        final boolean[] ret = new boolean[] { false };
        context.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                try {
                    ret[0] = onGLInitialize(context);
                } catch (FunctorContextInvalidException e) {
                    BloxLog.LogE(TAG, "onGLInitialize exception", e);
                    ret[0] = false;
                }
            }
        });

        return ret[0];
    }

    @Override
    public final boolean onUninitialize(final FunctorContext context) throws FunctorContextInvalidException {
        // Same pattern as onInitialize, using the GL uninitialize hook.
        final boolean[] ret = new boolean[] { false };
        context.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                try {
                    ret[0] = onGLUninitialize(context);
                } catch (FunctorContextInvalidException e) {
                    BloxLog.LogE(TAG, "onGLUninitialize exception", e);
                    ret[0] = false;
                }
            }
        });

        return ret[0];
    }

    @Override
    public final boolean onExecute(final FunctorContext context) throws FunctorContextInvalidException {
        // Same pattern again for every execute call, so each frame's work runs inside the GL
        // thread's Runnable.
        final boolean[] ret = new boolean[] { false };
        context.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                try {
                    ret[0] = onGLExecute(context);
                } catch (FunctorContextInvalidException e) {
                    BloxLog.LogE(TAG, "onGLExecute exception", e);
                    ret[0] = false;
                }
            }
        });

        return ret[0];
    }

    public abstract boolean onGLInitialize(FunctorContext context) throws FunctorContextInvalidException;

    public abstract boolean onGLUninitialize(FunctorContext context) throws FunctorContextInvalidException;

    public abstract boolean onGLExecute(FunctorContext context) throws FunctorContextInvalidException;

}
