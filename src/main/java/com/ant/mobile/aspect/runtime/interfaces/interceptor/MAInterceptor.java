/*
 * Base for interceptors: subclasses implement before and after, while callers invoke wrapperBefore
 * and wrapperAfter, which skip the hook entirely once enable is false. When enablePref is set,
 * each hook call is timed with System.nanoTime. The elapsed nanoseconds go to
 * LoggerManager.logPref together with the prefix key, interceptor name, wall-clock time and thread
 * name. Both flags are public fields changed by disable, setEnable and the pref-record methods, so
 * a change takes effect on the next wrapper call.
 */
package com.ant.mobile.aspect.runtime.interfaces.interceptor;

import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.log.perf.LogPrefData;

/**
 * interceptor 基类 集成需要 重写@before, @after 函数
 *
 */
public abstract class MAInterceptor implements AopInterface {

    /**
     * Sampling settings handed in by the constructor and returned unchanged by getSampleConfig; it
     * is null if the caller passed null.
     */
    private LogSampleConfig mSampleConfig;
    public boolean enable = true;
    public boolean enablePref = false;

    public MAInterceptor(boolean enablePref, LogSampleConfig sampleConfig) {
        this.enablePref = enablePref;
        this.mSampleConfig = sampleConfig;
    }


    /**
     * 前置执行
     *
     * @param config
     * @param proxyName
     * @param context
     */
    public abstract void before(AntMobileAspectConfig config, String proxyName, AspectInvokeContext context);


    public void wrapperBefore(AntMobileAspectConfig config, String proxyName, AspectInvokeContext context) {
        if (!enable) {
            return;
        }
        if (!enablePref) {
            before(config, proxyName, context);
            return;
        }
        // Timing covers only the hook call itself. With no finally block, an exception thrown by
        // before skips the log call.
        long beforeTime = System.nanoTime();
        before(config, proxyName, context);
        long afterTime = System.nanoTime();
        // The elapsed value is in nanoseconds, e.g. 1500000 for a 1.5 ms hook, while the timestamp
        // is milliseconds since the epoch.
        LoggerManager.getInstance().logPref(proxyName, this.getInterceptorName(),
                LogPrefData.TYPE.BEFORE, afterTime - beforeTime, getPrefKey(), System.currentTimeMillis(), Thread.currentThread().getName(), this);

    }

    public abstract String getPrefKey();

    public abstract String getInterceptorName();

    public abstract void after(AntMobileAspectConfig config, String proxyName, AspectInvokeContext context);

    public void wrapperAfter(AntMobileAspectConfig config, String proxyName, AspectInvokeContext context) {

        if (!enable) {
            return;
        }
        if (!enablePref) {
            after(config, proxyName, context);
            return;
        }

        long beforeTime = System.nanoTime();
        after(config, proxyName, context);
        long afterTime = System.nanoTime();
        LoggerManager.getInstance().logPref(proxyName, this.getInterceptorName(),
                LogPrefData.TYPE.AFTER, afterTime - beforeTime, getPrefKey(), System.currentTimeMillis(), Thread.currentThread().getName(), this);
    }

    @Override
    public void disable() {
        // Only clears the flag. Both wrappers check it first, so the interceptor does nothing from
        // then on but stays in whatever list holds it.
        this.enable = false;

    }

    public void enablePrefRecord() {
        this.enablePref = true;
    }

    public void disablePrefRecord() {
        this.enablePref = false;
    }

    public void setEnable() {
        this.enable = true;

    }


    @Override
    public LogSampleConfig getSampleConfig() {
        return mSampleConfig;
    }
}
