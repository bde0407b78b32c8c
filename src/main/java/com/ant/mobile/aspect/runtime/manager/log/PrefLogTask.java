/*
 * A log task for timing records. The constructor passes no stack and no config, so the stack
 * filter always passes and sampling uses the interceptor's config, which is always checked. With
 * no interceptor the config stays null and run() skips the task. log() builds the timing record,
 * then either reports it at once or buffers it in LoggerManager's common cache. It also copies the
 * record into PrefManager while that manager is enabled.
 */
package com.ant.mobile.aspect.runtime.manager.log;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.AopInterface;
import com.ant.mobile.aspect.runtime.manager.PrefManager;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.log.perf.LogPrefData;

public class PrefLogTask extends LogTask {
    private final LoggerManager loggerManager;

    /**
     * Kept separately because the parent's field of the same name is private.
     */
    private final String mProxyMethodName;
    private final String mInterceptorName;
    private final LogPrefData.TYPE mType;
    private final long mCostTime;
    private final String mPrefKey;
    private final long mTimestamp;
    private final String mThreadName;

    public PrefLogTask(String proxyMethodName, String interceptorName, LogPrefData.TYPE type, long costTime, String prefKey, long timestamp, String threadName, AopInterface aopInterface) {
        // Passes false for isDirect, so zero-sample and sampling checks always apply. The null
        // config also makes the total cap count under the "GLOBAL" key.
        super(false, proxyMethodName, null, aopInterface, null);
        loggerManager = LoggerManager.getInstance();
        this.mProxyMethodName = proxyMethodName;
        this.mInterceptorName = interceptorName;
        this.mType = type;
        this.mCostTime = costTime;
        this.mPrefKey = prefKey;
        this.mTimestamp = timestamp;
        this.mThreadName = threadName;
    }

    @Override
    public boolean needCheckSample() {
        return true;
    }

    @Override
    public void log() {
        LogPrefData logPrefData = new LogPrefData();
        logPrefData.proxyName = mProxyMethodName;
        logPrefData.interceptorName = mInterceptorName;
        logPrefData.type = mType;
        logPrefData.costTime = mCostTime;
        logPrefData.prefKey = mPrefKey;
        logPrefData.app = "";
        logPrefData.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
        logPrefData.configVersion = loggerManager.configVersion;
        logPrefData.timestamp = mTimestamp;
        logPrefData.thread = mThreadName;

        LogSampleConfig sampleConfig = mConfig;
        // An immediateReport value of 1 sends the record alone; any other value goes through hash
        // merging and batching in uploadLog.
        if (sampleConfig.immediateReport == 1) {
            this.loggerManager.uploadLogImmediate(logPrefData);
        } else {
            //加入防抖机制
            this.loggerManager.uploadLog(logPrefData, loggerManager.commonCacheMap, sampleConfig);
        }
        // Runs after reporting whichever way the record was sent.
        if (PrefManager.getInstance().getEnable()) {
            PrefManager.getInstance().addToPrefCache(logPrefData);
        }
    }
}
