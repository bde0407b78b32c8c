/*
 * Reports whether the calling thread is the main looper's thread, returning false when no main
 * looper exists.
 */
package com.ant.mobile.aspect.runtime.util;

import android.os.Looper;

public class AspectThreadUtil {
    /**
     * 判断是否为主线程
     */
    public static boolean isMainThread() {
        return ((Looper.getMainLooper() != null) && (Looper.getMainLooper().getThread() == Thread.currentThread()));
    }
}
