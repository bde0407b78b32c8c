/*
 * Builds one log record for an intercepted call and passes it to LoggerManager for upload. The
 * constructor captures the call context, status, stack, thread name, sampling config and
 * interceptor. log() then fills a LogInvokeData from these and from runtime-wide values, marks
 * privacy calls, and optionally runs the abnormal-invoke checks. uploadLogInvokeData picks the
 * cache the record goes to. Calls to the three permission-result proxies are handled differently:
 * they only trigger a permission status recheck, and no record is built for them.
 */
package com.ant.mobile.aspect.runtime.manager.log;

import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.AopInterface;
import com.ant.mobile.aspect.runtime.manager.privacy.AbnormalInvokeManager;
import com.ant.mobile.aspect.runtime.manager.privacy.PermissionManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.config.TargetInfo;
import com.ant.mobile.aspect.runtime.model.log.LogInvokeData;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.ant.mobile.aspect.runtime.model.log.Param;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;

import java.util.concurrent.ConcurrentHashMap;

public class ProxyLogTask extends LogTask {
    private final String mProxyMethodName;
    private final AspectInvokeContext mInvokeContext;
    private final Status mStatus;
    private final Throwable mStackThrowable;
    private final String mThreadName;
    private final LoggerManager mLoggerManager;
    private final AopInterface mInterceptor;
    /**
     * When true, and abnormal checking is enabled globally, privacy calls also go through
     * AbnormalInvokeManager.
     */
    private final boolean mIsDataCollect;
    /**
     * Selects the common cache in uploadLogInvokeData, unless immediate reporting takes
     * precedence.
     */
    private final boolean mIsDirect;

    public ProxyLogTask(String proxyName, AspectInvokeContext invokeContext, Status status,
                        Throwable stackThrowable, String threadName, LogSampleConfig config,
                        boolean isDirect, boolean isDataCollect) {
        this(proxyName, invokeContext, status, stackThrowable, threadName, config, isDirect, isDataCollect, null);
    }

    public ProxyLogTask(String proxyName, AspectInvokeContext invokeContext, Status status,
                        Throwable stackThrowable, String threadName, LogSampleConfig config,
                        boolean isDirect, boolean isDataCollect, AopInterface interceptor) {
        super(isDirect, proxyName, stackThrowable, interceptor, config);
        this.mProxyMethodName = proxyName;
        this.mInvokeContext = invokeContext;
        this.mStatus = status;
        this.mStackThrowable = stackThrowable;
        this.mThreadName = threadName;
        this.mIsDirect = isDirect;
        this.mLoggerManager = LoggerManager.getInstance();
        this.mInterceptor = interceptor;
        this.mIsDataCollect = isDataCollect;
    }

    /**
     * Returns false for every proxy task, whatever the config.
     */
    @Override
    public boolean needCheckSample() {
        return false;
    }

    /**
     * The branches are tried in a fixed order, and the first match wins. Immediate reporting beats
     * the direct flag, and the direct flag beats the sample mode. PRIVACY mode is used only while
     * privacyCacheMap exists; otherwise the record falls through to the per-proxy cache.
     */
    private void uploadLogInvokeData(LogInvokeData logInvokeData) {
        LogSampleConfig config = this.mConfig;
        // 优先处理
        if (config.immediateReport == 1) {
            mLoggerManager.uploadLogImmediate(logInvokeData);
        } else if (mIsDirect) {
            mLoggerManager.uploadLog(logInvokeData, mLoggerManager.commonCacheMap, config);
        } else if (config.getSampleMode() == LogSampleConfig.MODE.GLOBAL) {
            // 全局采样
            mLoggerManager.uploadLog(logInvokeData, mLoggerManager.globalCacheMap, mConfig);
        } else if (mConfig.getSampleMode() == LogSampleConfig.MODE.PRIVACY && mLoggerManager.privacyCacheMap != null) {
            // 隐私模式
            mLoggerManager.uploadLog(logInvokeData, mLoggerManager.privacyCacheMap, mConfig);
        } else {
            // 如果singleLogCacheTable中没有proxyName则创建一个并添加进去
            if (!mLoggerManager.singleLogCacheTable.containsKey(mProxyMethodName)) {
                mLoggerManager.singleLogCacheTable.put(mProxyMethodName, new ConcurrentHashMap<String, LogMetaData>());
            }
            // The map fetched here belongs to this proxy name only, so records from different
            // proxies are cached separately.
            ConcurrentHashMap<String, LogMetaData> logMetaDataConcurrentHashMap = mLoggerManager.singleLogCacheTable.get(mProxyMethodName);
            mLoggerManager.uploadLog(logInvokeData, logMetaDataConcurrentHashMap, mConfig);
        }
    }

    @Override
    public void log() {
        // Permission-result callbacks are recognised by their exact proxy name and never produce a
        // log record.
        boolean collectPermission = "android_app_Activity_onRequestPermissionsResult_proxy".equals(mProxyMethodName) ||
                "android_app_Fragment_onRequestPermissionsResult_proxy".equals(mProxyMethodName) ||
                "android_support_v4_app_Fragment_onRequestPermissionsResult_proxy".equals(mProxyMethodName);
        if (collectPermission) {
            // The arguments must have the callback's shape: three of them, with a String[] at
            // index 1 and an int[] at index 2. Any other shape is ignored.
            if (null != mInvokeContext.args && mInvokeContext.args.length == 3 &&
                    mInvokeContext.args[1] instanceof String[] && mInvokeContext.args[2] instanceof int[]) {
                String[] permissions = (String[]) mInvokeContext.args[1];
                int[] grantResults = (int[]) mInvokeContext.args[2];
                // The recheck runs only for a non-empty, matching pair. For example, two
                // permissions with two results trigger it; two permissions with one result, or
                // zero of each, do not.
                if (permissions.length == grantResults.length && permissions.length != 0)
                    PermissionManager.getInstance().checkAndRecordPermissionStatus(false);
            }
            return;
        }
        LogInvokeData logInvokeData = new LogInvokeData();
        // 调用时间
        logInvokeData.timestamp = mInvokeContext.currentTimeMillis;
        logInvokeData.proxyName = mProxyMethodName;
        // The record carries the LoggerManager's config version.
        logInvokeData.configVersion = mLoggerManager.configVersion;
        // 策略映射，映射id
        String strategyId = mLoggerManager.strategyMap.get(mProxyMethodName);
        // A missing or empty strategy mapping leaves strategyId at its default.
        if (!TextUtils.isEmpty(strategyId))
            logInvokeData.strategyId = strategyId;
        if (!TextUtils.isEmpty(mInvokeContext.hit)) {
            logInvokeData.hit = mInvokeContext.hit;
        }
        logInvokeData.app = AntMobileAspectRuntime.getGlobalAppName();
        // umid：用户唯一标识
        logInvokeData.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
        // The stack is serialised only when a throwable was captured and the STACK bit is set in
        // contentFlag.
        if (mStackThrowable != null && (mConfig.contentFlag & TargetInfo.STACK.value) != 0) {
            logInvokeData.stack = InvokeDatatransformer.getInstance().getStackData(mStackThrowable);
        }
        logInvokeData.thread = mThreadName;
        logInvokeData.status = mStatus;

        String permissionKey = PermissionManager.getInstance().getPermissionKey(mProxyMethodName);
        // 判断是隐私还是普通
        boolean isPrivacy = !TextUtils.isEmpty(permissionKey);
        if (isPrivacy) {
            logInvokeData.logType = "privacyInvoke";
            logInvokeData.permisson = permissionKey;
            // The key is written back into the shared context before the abnormal checks below,
            // which receive that same context.
            mInvokeContext.permission = permissionKey;
        }
        // The checkAsync checkers run before the synchronous check, and their results are not
        // stored in this record.
        if (mIsDataCollect && AntMobileAspectRuntime.abnormalInvokeCheckEnable && isPrivacy) {
            AbnormalInvokeManager.getInstance().checkAsync(mInvokeContext);
            String abormalType = AbnormalInvokeManager.getInstance().check(mInvokeContext);
            // A sampling miss marks the record "miss". Any other outcome marks it "done" and
            // stores the returned type string. That string may be null when no checker flagged the
            // call or no abnormal config was set.
            if (AbnormalInvokeManager.SAMPLE_MISS.equals(abormalType)) {
                logInvokeData.check = "miss";
            } else {
                logInvokeData.check = "done";
                logInvokeData.abnormal = abormalType;
            }
        }

        Param param = null;
        // With the RETURN bit set, the logged return value is normally the call result.
        if ((mConfig.contentFlag & TargetInfo.RETURN.value) != 0) {
            param = new Param();
            // 返回值
            if (mInterceptor != null && mInvokeContext.newInstance) {
                param.ret = mLoggerManager.invokeDatatransformer.getObjectJson(mInvokeContext.instance);
            } else {
                param.ret = mLoggerManager.invokeDatatransformer.getObjectJson(mInvokeContext.result);
            }
        }
        // Parameters share the same Param object as the return value, so it is created only if the
        // RETURN step did not already create it.
        if ((mConfig.contentFlag & TargetInfo.PARAM.value) != 0) {
            if (param == null) {
                param = new Param();
            }
            param.argLogs = mLoggerManager.invokeDatatransformer.getParamsJson(mInvokeContext.args);
        }
        // param stays null when neither the RETURN bit nor the PARAM bit is set.
        logInvokeData.param = param;
        uploadLogInvokeData(logInvokeData);
    }
}
