/*
 * A pool task that decides whether one intercepted call should be logged, then defers the actual
 * record to the subclass's log(). run() first drops the task when there is no config. For
 * non-direct tasks it also drops zero-sample configs and calls that fail the stack filter or the
 * sampling check. It then bumps a shared total counter from LoggerManager.totalNumTable and, once
 * that counter reaches the configured cap, disables the interceptor instead of logging. Subclasses
 * decide through needCheckSample whether the probability sampling applies.
 */
package com.ant.mobile.aspect.runtime.manager.log;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.AopInterface;
import com.ant.mobile.aspect.runtime.model.config.FilterConfig;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;
import com.ant.mobile.aspect.runtime.util.RegxUtil;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class LogTask implements Runnable {
    /**
     * May be replaced by the interceptor's config in the constructor; run() does nothing while it
     * stays null.
     */
    public LogSampleConfig mConfig;
    private final boolean mIsDirect; //是否直接上传
    private final String mProxyMethodName; //proxy方法对应的名字
    private final Throwable mStackThrowable; //堆栈
    private final LoggerManager mLoggerManager;
    /**
     * A shared counter from totalNumTable, or null when the table has no entry for the key, in
     * which case the total cap is never enforced.
     */
    private final AtomicInteger atomicInteger;
    private final AopInterface maInterceptor;

    public LogTask(boolean isDirect, String proxyMethodName, Throwable stackThrowable, LogSampleConfig config) {
        this(isDirect, proxyMethodName, stackThrowable, null, config);
    }

    public LogTask(boolean isDirect, String proxyMethodName, Throwable stackThrowable, AopInterface interceptor,
                   LogSampleConfig config) {
        mIsDirect = isDirect;
        mProxyMethodName = proxyMethodName;
        mStackThrowable = stackThrowable;
        mLoggerManager = LoggerManager.getInstance();
        mConfig = config;
        // The counter key is chosen from the config argument: SINGLE uses the proxy method name,
        // PRIVACY uses "PRIVACY", and anything else, including a null config, uses "GLOBAL". The
        // choice is made before the interceptor fallback below, so a task built with a null config
        // always counts under "GLOBAL".
        if ((mConfig == null ? null : mConfig.getSampleMode()) == LogSampleConfig.MODE.SINGLE) {
            atomicInteger = mLoggerManager.totalNumTable.get(mProxyMethodName);
        } else if ((mConfig == null ? null : mConfig.getSampleMode()) == LogSampleConfig.MODE.PRIVACY) {
            atomicInteger = mLoggerManager.totalNumTable.get("PRIVACY");
        } else {
            atomicInteger = mLoggerManager.totalNumTable.get("GLOBAL");
        }
        this.maInterceptor = interceptor;
        // An explicit config wins; the interceptor's sampling config is used only when none was
        // passed.
        if (mConfig == null && interceptor != null) {
            mConfig = interceptor.getSampleConfig();
        }
    }

    /**
     * 抽样检测方法
     */
    private boolean sampleCheck() {
        if (!stackCheck()) {
            return false;
        }

        if (needCheckSample()) {
            return LogChecker.sampleCheck(mLoggerManager, mConfig, mProxyMethodName);
        }
        return true;
    }

    public abstract boolean needCheckSample();

    public abstract void log();

    /**
     * With a stack present, a non-empty whitelist takes precedence and the blacklist is consulted
     * only when the whitelist is empty. The first filter whose proxyName equals this method or is
     * "*" decides the result; in SINGLE mode every filter qualifies, so the first one always
     * decides. This method relies on mConfig being non-null, which run() ensures.
     */
    private boolean stackCheck() {
        if (mStackThrowable == null) {
            return true;
        }
        LogSampleConfig logSampleConfig = mConfig;
        if (logSampleConfig.whiteList != null && logSampleConfig.whiteList.size() > 0) {
            for (FilterConfig filterConfig : mConfig.whiteList) {
                if ((mProxyMethodName != null && mProxyMethodName.equals(filterConfig.proxyName)) || "*".equals(filterConfig.proxyName) || mConfig.getSampleMode() == LogSampleConfig.MODE.SINGLE) {
                    // Whitelist: the call passes only if its stack text matches the filter's
                    // pattern. When no filter applies, the result is false.
                    return RegxUtil.checkMatch(InvokeDatatransformer.getInstance().getStackDataStr(mStackThrowable), filterConfig.stack);
                }
            }
            return false;
        }
        if (logSampleConfig.blackList != null && logSampleConfig.blackList.size() > 0) {
            for (FilterConfig filterConfig : mConfig.blackList) {
                if ((mProxyMethodName != null && mProxyMethodName.equals(filterConfig.proxyName)) || "*".equals(filterConfig.proxyName) || mConfig.getSampleMode() == LogSampleConfig.MODE.SINGLE) {
                    // Blacklist: the call passes only if its stack text does not match. When no
                    // filter applies, the result is true.
                    return !RegxUtil.checkMatch(InvokeDatatransformer.getInstance().getStackDataStr(mStackThrowable),
                            filterConfig.stack);
                }
            }
        }
        return true;
    }

    @Override
    public void run() {
        try {
            if (mConfig == null) {
                return;
            }
            // Direct tasks skip both the zero-sample drop and the stack and sampling checks, but
            // still count toward the total cap.
            if (!mIsDirect) {
                //0采样确认
                if (mConfig != null && mConfig.sample == 0) {
                    return;
                }
                //采样计算
                if (!sampleCheck()) {
                    return;
                }
            }
            if (mConfig.totalNumReport != 0) {
                // The counter is incremented before the comparison, so with totalNumReport 3 the
                // first two calls log and the third reaches 3, disables the interceptor and logs
                // nothing. Only totalNumReport minus one records are ever written per counter.
                if (atomicInteger != null && atomicInteger.incrementAndGet() >= mConfig.totalNumReport) {
                    if (maInterceptor != null) {
                        maInterceptor.disable();
                    }
                    return;
                }
            }
            log();
        } catch (Throwable throwable) {
            AntMobileAspectRuntime.errorLog("log_task", mProxyMethodName, AntMobileAspectRuntime.configVersion,
                    throwable);
        }
    }
}
