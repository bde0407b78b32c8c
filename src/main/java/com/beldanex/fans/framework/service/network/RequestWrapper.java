/*
 * Base for asynchronous requests: subclasses implement call() as the request work, and the wrapper
 * keeps the callback that receives failures.
 */
package com.beldanex.fans.framework.service.network;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;

import java.util.concurrent.Callable;

/**
 * 封装异步请求的访问
 */
public abstract class RequestWrapper<V> implements Callable<V> {
    /**
     * 执行请求的回调
     */
    protected NativeExceptionCallback callback;

    public RequestWrapper(NativeExceptionCallback callback) {
        this.callback = callback;
    }

    /**
     * Final, so subclasses cannot bypass the null check; a wrapper built with a null callback
     * drops the failure without notice.
     */
    public final void onException(NativeResult result) {
        if (callback != null) {
            callback.onException(result);
        }
    }
}
