/*
 * Detects re-entry into the same aspect on the same thread, tracked per proxy name. Each proxy has
 * a ThreadLocal stage that callers move through beforeRecordAndCheck, invokingRecord, afterRecord
 * and finishRecord in that order. A new entry while the stage is BEFORE or AFTER counts as a loop
 * and is reported to the runtime. init must run before enabled tracking is used, since the map
 * starts null.
 */
package com.ant.mobile.aspect.runtime.util;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.InfiniteLoopListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InfiniteLoopChecker {
    //切面的执行状态
    public enum STATUS {
        BEFORE(1),//正在前阶段执行
        INVOKING(2),//正在原方法执行
        AFTER(3);//正在后阶段执行


        public final int value;

        STATUS(int value) {
            this.value = value;
        }
    }

    /**
     * Shared by all threads; while disabled, every method returns at once and beforeRecordAndCheck
     * allows execution.
     */
    private static boolean mEnable = false;
    /**
     * Proxy name to ThreadLocal, so each thread keeps its own stage for each proxy.
     */
    private static Map<String, ThreadLocal<Integer>> proxyThreadStatus = null;

    public static void init() {
        if (proxyThreadStatus == null) {
            proxyThreadStatus = new ConcurrentHashMap<String, ThreadLocal<Integer>>();
        }
    }

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    private static ThreadLocal<Integer> getProxyThreadLocal(String proxy) {
        // The unlocked get is the fast path; the second get under the lock keeps two threads from
        // installing different ThreadLocals for one proxy, which would split their stage tracking.
        ThreadLocal<Integer> tid = proxyThreadStatus.get(proxy);
        if (tid == null) {
            synchronized (proxyThreadStatus) {
                tid = proxyThreadStatus.get(proxy);
                if (tid == null) {
                    tid = new ThreadLocal<Integer>();
                    proxyThreadStatus.put(proxy, tid);
                }
            }
        }
        return tid;
    }

    //在原方法执行前记录，并返回是否继续执行
    public static boolean beforeRecordAndCheck(String proxy) {
        if (!mEnable) { return true; }
        boolean exec = true;
        try {
            ThreadLocal<Integer> prevStatus = getProxyThreadLocal(proxy);
            Integer s = prevStatus.get();
            boolean inLoop = false;
            // A loop is a new entry while this thread is still in the before or after stage of the
            // same proxy, e.g. before-stage code calling the proxied method again sees stage 1. An
            // entry during INVOKING, or with no stage, is a normal call.
            if (s != null && (s == STATUS.BEFORE.value || s == STATUS.AFTER.value) ) {//疑似环时，需要判断前状态是否在before或after中
                inLoop = true;
                InfiniteLoopListener.ACTION action = AntMobileAspectRuntime.notifyInfiniteLoop(proxy);
                // Any listener action other than NONE tells the caller to skip execution; NONE
                // only reports.
                if (action != InfiniteLoopListener.ACTION.NONE) {
                    exec = false;
                }
            }
            // On a detected loop the stage is left alone so the outer call's stage survives.
            if (!inLoop) {//真正的before,才set状态
                prevStatus.set(STATUS.BEFORE.value);
            }
        } catch (Throwable throwable) {
            // Errors are logged and the current value of exec is returned.
            AntMobileAspectRuntime.errorLog("before_loop_check", "BASE", AntMobileAspectRuntime.configVersion, throwable);
        }
        return exec;
    }


    //在原方法执行时记录状态
    public static void invokingRecord(String proxy) {
        if (!mEnable) {
            return;
        }
        try {
            ThreadLocal<Integer> prevStatus = getProxyThreadLocal(proxy);
            // Once INVOKING, re-entry during the original method is not flagged; errors here are
            // ignored.
            prevStatus.set(STATUS.INVOKING.value);
        } catch (Throwable throwable) {
        }
    }

    //在执行结束后记录状态
    public static void afterRecord(String proxy) {
        if (!mEnable) {
            return;
        }
        try {
            ThreadLocal<Integer> prevStatus = getProxyThreadLocal(proxy);
            // AFTER makes re-entry from after-stage code count as a loop again.
            prevStatus.set(STATUS.AFTER.value);
        } catch (Throwable throwable) {
        }
    }


    //在执行结束后清状态
    public static void finishRecord(String proxy) {
        if (!mEnable) {
            return;
        }
        try {
            ThreadLocal<Integer> prevStatus = getProxyThreadLocal(proxy);
            // Clearing to null marks this thread idle for the proxy, so the next call is a fresh
            // entry.
            prevStatus.set(null);
        } catch (Throwable throwable) {
        }
    }
}
