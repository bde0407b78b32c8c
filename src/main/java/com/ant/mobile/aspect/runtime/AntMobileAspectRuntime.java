/*
 * Static entry point of the aspect runtime. Wrapped calls enter through process, and object
 * creations through nofityNewInstance; both look up interceptors by proxy name, run the hooks
 * around the real work and log timing when monitoring is on. Setup has three steps in order: init
 * installs default helpers and the interceptor manager, setConfig parses the JSON once into
 * private staging flags, and start copies those flags into the public switches. Errors in the
 * runtime's own steps are swallowed and reported through errorLog, so the wrapped call still
 * proceeds.
 */
package com.ant.mobile.aspect.runtime;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.ant.mobile.aspect.runtime.imps.DefaultMAEnvInfoCollecter;
import com.ant.mobile.aspect.runtime.imps.DefaultMAJsonUtil;
import com.ant.mobile.aspect.runtime.imps.DefaultMALocalCache;
import com.ant.mobile.aspect.runtime.imps.DefaultMALogger;
import com.ant.mobile.aspect.runtime.imps.DefaultMAThreadPool;
import com.ant.mobile.aspect.runtime.imps.DefaultMAUmid;
import com.ant.mobile.aspect.runtime.interfaces.InfiniteLoopListener;
import com.ant.mobile.aspect.runtime.interfaces.MAEnvInfoCollecter;
import com.ant.mobile.aspect.runtime.interfaces.MAJsonUtil;
import com.ant.mobile.aspect.runtime.interfaces.MALocalCache;
import com.ant.mobile.aspect.runtime.interfaces.MALogger;
import com.ant.mobile.aspect.runtime.interfaces.MAThreadPool;
import com.ant.mobile.aspect.runtime.interfaces.MAUmid;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.MAInterceptor;
import com.ant.mobile.aspect.runtime.manager.AopInterceptorManager;
import com.ant.mobile.aspect.runtime.manager.EnvInfoManager;
import com.ant.mobile.aspect.runtime.manager.MonitorManager;
import com.ant.mobile.aspect.runtime.manager.PrefManager;
import com.ant.mobile.aspect.runtime.manager.log.AspectLogPrinter;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.manager.privacy.AbnormalInvokeManager;
import com.ant.mobile.aspect.runtime.manager.privacy.PermissionManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.ant.mobile.aspect.runtime.model.log.perf.LogMonitorData;
import com.ant.mobile.aspect.runtime.util.ContextHelper;
import com.ant.mobile.aspect.runtime.util.InfiniteLoopChecker;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;
import com.ant.mobile.aspect.runtime.util.SampleUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 代码实现的切面
 *
 */
public class AntMobileAspectRuntime {
    /**
     * Live switches read by the call paths; start is the only method here that writes enable and
     * most of its siblings, copying them from the staging fields below.
     */
    public static boolean enable;
    public static boolean privacyInvokeEnable;
    public static boolean enableCustom;
    public static boolean privacyAuthorizationEnable;
    /**
     * Written directly by setConfig rather than staged, and sent with every error and monitor log;
     * empty until a config is accepted.
     */
    public static String configVersion = "";
    public static boolean monitorEnable;
    public static boolean abnormalInvokeCheckEnable;
    public static boolean enableCustomIntp;

    /**
     * Staging copies filled by setConfig; nothing changes behaviour until start publishes them.
     * privacyInvokeEnableTmp and privacyAuthorizationEnableTmp are public, and this class only
     * ever resets them to false.
     */
    private static boolean enableTmp;
    private static boolean enableCustomTmp;
    private static boolean enableCustomIntpTmp;
    public static boolean privacyInvokeEnableTmp;
    public static boolean privacyAuthorizationEnableTmp;
    private static boolean monitorEnableTmp;
    private static boolean abnormalInvokeCheckEnableTmp;
    public static long bgInvokeTime = 10000L;

    /**
     * Parsed once; while it is non-null, later setConfig calls return early.
     */
    private static AntMobileAspectConfig config;
    /**
     * Assigned in init and dereferenced by setConfig, process and nofityNewInstance, so init must
     * run before any of them.
     */
    private static AopInterceptorManager aopInterceptorManager;
    private static InfiniteLoopListener mInfiniteLoopListener;
    /**
     * Pluggable helpers; init gives a default only to those still null, so a setter called before
     * init keeps its value.
     */
    private static MALogger mMALogger;
    private static MAEnvInfoCollecter mMAEnvInfoCollecter;
    private static MAUmid mMAUmid;
    private static MAThreadPool mMAThreadPool;
    private static MALocalCache mMAlocalCache;
    private static MAJsonUtil mMAJsonUtil;
    private static String globalAppName = "";

    /**
     * Performs the original call on object with args; process runs it directly when interception
     * is skipped, and processInternal runs it between the hooks.
     */
    public interface AopInvoker {
        Object invoke(Object object, Object... args) throws Throwable;
    }

    /**
     * Lifecycle signals for onStateChange; ACT_PAUSED and ACT_SAVE_INSTANCE_STATE match no branch
     * there and are ignored.
     */
    public enum STATE {
        APP_FOREGROUND,
        APP_BACKGROUND,
        ACT_CREATED,
        ACT_STARTED,
        ACT_RESUMED,
        ACT_PAUSED,
        ACT_STOPPED,
        ACT_SAVE_INSTANCE_STATE,
        ACT_DESTROYED
    }

    /**
     * Same as init(context, appName) with an empty app name.
     */
    public static void init(Context context) {
        init(context, "");
    }

    /**
     * Binds the interceptor manager and gives every helper a default unless the host has already
     * supplied one. Any failure is reported and swallowed, so an init that stops partway can leave
     * later helpers null.
     */
    public static void init(Context context, String appName) {
        try {
            // Clears these staged switches, so calling start before setConfig publishes them as
            // false.
            enableTmp = false;
            enableCustomTmp = false;
            privacyInvokeEnableTmp = false;
            privacyAuthorizationEnableTmp = false;

            aopInterceptorManager = AopInterceptorManager.getInstance();
            if (getMALogger() == null) {
                setMALogger(new DefaultMALogger());
            }
            if (getMAEnvInfoCollecter() == null) {
                setMAEnvInfoCollecter(new DefaultMAEnvInfoCollecter(context));
            }
            if (getMAUmidUtil() == null) {
                setMAUmidUtil(new DefaultMAUmid());
            }
            if (getMAThreadPool() == null) {
                setMAThreadPool(new DefaultMAThreadPool());
            }
            if (getMAlocalCache() == null) {
                setMALocalCache(new DefaultMALocalCache(context));
            }

            if (getMAJsonUtil() == null) {
                setMAJsonUtil(new DefaultMAJsonUtil());
            }

            globalAppName = appName;
            ContextHelper.init(context);
            AspectLogPrinter.d("aspect init success, appName:" + appName);
        } catch (Throwable throwable) {
            // errorLog forwards only when monitorEnable is true, and start sets that flag; before
            // start this call reports nothing and the printer line below is the only trace.
            errorLog("init", "BASE", configVersion, throwable);
            AspectLogPrinter.e("aspect init failed with error:", throwable);
        }
    }

    /**
     * Empty until init is given a name.
     */
    public static String getGlobalAppName() {
        return globalAppName;
    }


    /**
     * These getters return null until init or the matching setter has run.
     */
    public static MALogger getMALogger() {
        return mMALogger;
    }

    public static void setMALogger(MALogger mALogger) {
        AntMobileAspectRuntime.mMALogger = mALogger;
    }

    public static MAEnvInfoCollecter getMAEnvInfoCollecter() {
        return mMAEnvInfoCollecter;
    }

    public static void setMAEnvInfoCollecter(MAEnvInfoCollecter mAEnvInfoCollecter) {
        AntMobileAspectRuntime.mMAEnvInfoCollecter = mAEnvInfoCollecter;
    }

    public static MAUmid getMAUmidUtil() {
        return mMAUmid;
    }

    public static void setMAUmidUtil(MAUmid mMAUmid) {
        AntMobileAspectRuntime.mMAUmid = mMAUmid;
    }

    public static MAThreadPool getMAThreadPool() {
        return mMAThreadPool;
    }

    public static void setMAThreadPool(MAThreadPool mMAThreadPool) {
        AntMobileAspectRuntime.mMAThreadPool = mMAThreadPool;
    }

    public static MALocalCache getMAlocalCache() {
        return mMAlocalCache;
    }

    public static void setMALocalCache(MALocalCache mMALocalCache) {
        AntMobileAspectRuntime.mMAlocalCache = mMALocalCache;
    }

    public static MAJsonUtil getMAJsonUtil() {
        return mMAJsonUtil;
    }

    public static void setMAJsonUtil(MAJsonUtil mMAJsonUtil) {
        AntMobileAspectRuntime.mMAJsonUtil = mMAJsonUtil;
    }

    /**
     * Read by notifyInfiniteLoop; with no listener set, that method answers SKIP_PROXY_DISPATCH.
     */
    public static void setInfiniteLoopListener(InfiniteLoopListener listener) {
        mInfiniteLoopListener = listener;
    }

    public static void setDebugMode(boolean debug) {
        AspectLogPrinter.setDebugMode(debug);
    }

    /**
     * Goes through AopInterceptorManager.getInstance() rather than the static field, so it does
     * not depend on init having run.
     */
    public static void registerInterceptor(String proxyName, MAInterceptor interceptor) {
        AopInterceptorManager.getInstance().register(proxyName, interceptor);
    }

    public static void setGlobalPrefRecord(boolean enable) {
        PrefManager.getInstance().setEnable(enable);
    }

    public static void reportPrefData() {
        PrefManager.getInstance().getPrefReport();
    }

    /**
     * Parses the JSON into AntMobileAspectConfig and sets up the subsystems it enables, but writes
     * results only into the staging flags; call it after init and follow it with start. For
     * example, enable=1 with monitorEnable=1 (and a passing sample check) stages enableTmp and
     * monitorEnableTmp as true.
     */
    public static void setConfig(String jsonConfig) {
        try {
            AspectLogPrinter.d("setConfig", jsonConfig);
            enableTmp = false;
            enableCustomTmp = false;
            privacyInvokeEnableTmp = false;
            privacyAuthorizationEnableTmp = false;
            monitorEnableTmp = false;
            // Only the first successful parse is kept; by this point the staged flags above have
            // already been cleared.
            if (config != null) {
                return;
            }

            // getMAJsonUtil() is non-null only after init or setMAJsonUtil; otherwise the
            // NullPointerException lands in the catch below and everything stays staged off.
            getMAJsonUtil().init();
            config = getMAJsonUtil().jsonToObj(jsonConfig, AntMobileAspectConfig.class);

            // Subsystems are set up when enable is non-zero and SampleUtil.check accepts
            // enableSample. enableTmp below still needs enable == 1 exactly, so enable=2 sets up
            // every subsystem yet stages the runtime off.
            if (config != null && config.enable != 0 && SampleUtil.check(config.enableSample)) {
                if (config != null) {
                    configVersion = config.configVersion;
                    enableCustomTmp = config.enableCustom == 1;
                    enableCustomIntpTmp = config.enableCustomIntp == 1;
                }
                LoggerManager.getInstance().setConfig(config);
                InvokeDatatransformer.getInstance().initSerializer(config.parseStrategy);
                // The loop checker is initialised and switched on only when enableLoopCheck is
                // exactly 1.
                if (config.enableLoopCheck == 1) {
                    InfiniteLoopChecker.init();
                    InfiniteLoopChecker.setEnable(true);
                }
                PermissionManager.getInstance().init(config);
                aopInterceptorManager.init(config);
                if (config.monitorEnable == 1) {
                    monitorEnableTmp = true;
                    MonitorManager.getInstance().init();
                }
                // Any non-null abnormalConfig turns abnormal-invoke checks on; there is no
                // separate flag for them.
                if (config.abnormalConfig != null) {
                    abnormalInvokeCheckEnableTmp = true;
                    AbnormalInvokeManager.getInstance().init(config.abnormalConfig);
                }
                enableTmp = config.enable == 1;
                AspectLogPrinter.d(enableTmp ? "aspect setConfig enable, configVersion:" + configVersion : "aspect setConfig disable.");//真正能通行才算
            } else {
                enableTmp = false;
                AspectLogPrinter.d("aspect setConfig disable.");
            }
        } catch (Throwable throwable) {
            // A failure anywhere stages every switch off. config may already be assigned by then,
            // and if so later calls still return early.
            enableTmp = false;
            enableCustomTmp = false;
            privacyInvokeEnableTmp = false;
            privacyAuthorizationEnableTmp = false;
            monitorEnableTmp = false;
            abnormalInvokeCheckEnableTmp = false;
            enableCustomIntpTmp = false;
            errorLog("set_config", "BASE", configVersion, throwable);
            AspectLogPrinter.e("aspect setConfig failed with error:", throwable);
        }
    }

    /**
     * Publishes every staged flag in one pass and sends an init monitor event; a second call
     * republishes whatever the staging fields hold at that time.
     */
    public static void start() {
        enable = enableTmp;
        enableCustom = enableCustomTmp;
        privacyInvokeEnable = privacyInvokeEnableTmp;
        privacyAuthorizationEnable = privacyAuthorizationEnableTmp;
        monitorEnable = monitorEnableTmp;
        abnormalInvokeCheckEnable = abnormalInvokeCheckEnableTmp;
        enableCustomIntp = enableCustomIntpTmp;
        monitorLog("init", null);
        AspectLogPrinter.d(enableTmp ? "aspect start success." : "aspect start failed.");//真正能通行才算
    }

    /**
     * Sends the tag, the current configVersion and data to the current MALogger; any throwable,
     * including NullPointerException when no logger is set, is dropped.
     */
    public static void monitorLog(String logTag, @Nullable Map<String, Object> data) {
        try {
            getMALogger().monitorLog(logTag, configVersion, data);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Does nothing until start has published enable as true. Foreground and background go to
     * EnvInfoManager; created, started and resumed set the current activity; stopped and destroyed
     * set the last activity, and stopped also notifies whichever abnormal-invoke checkers are
     * present.
     */
    public static void onStateChange(Activity activity, STATE state) {
        if (!enable) {
            return;
        }
        try {
            if (state == STATE.APP_FOREGROUND) {
                EnvInfoManager.getInstance().onForeground();
            } else if (state == STATE.APP_BACKGROUND) {
                EnvInfoManager.getInstance().onBackground();
            } else if (state == STATE.ACT_CREATED || state == STATE.ACT_STARTED || state == STATE.ACT_RESUMED) {
                EnvInfoManager.getInstance().setCurrentActivity(activity);
            } else if (state == STATE.ACT_STOPPED) {
                EnvInfoManager.getInstance().setLastActivity(activity);
                AbnormalInvokeManager.AbnormalCheckTasks holder = AbnormalInvokeManager.getInstance().getCheckTasks();
                // The holder and each checker may be null, and a null one is skipped.
                if (holder != null) {
                    if (holder.frequentRequestAbnormalChecker != null) {
                        holder.frequentRequestAbnormalChecker.onActivityStopped(activity);
                    }
                    if (holder.leakChecker != null) {
                        holder.leakChecker.onActivityStopped(activity);
                    }
                }
            } else if (state == STATE.ACT_DESTROYED) {
                EnvInfoManager.getInstance().setLastActivity(activity);
            }
        } catch (Exception e) {
            errorLog("on_state_change", "BASE", configVersion, e);
        }
    }

    /**
     * Runs one intercepted call in three guarded phases: before-hooks, the original call, then
     * after-hooks and monitoring. Hook failures are logged and swallowed so the call still
     * happens. A failure of the original call is rethrown after the after-hooks have seen a null
     * result.
     */
    private static Object processInternal(Object object, String proxyName, AopInvoker invoker, Object... args) throws Throwable {
        ArrayList<MAInterceptor> mAInterceptors = null;
        Object result = null;
        AspectInvokeContext invokeContext = null;
        try {
            // Time is taken only when monitoring is on; 0 marks an untimed call.
            long startTime = monitorEnable ? System.nanoTime() : 0L;
            invokeContext = new AspectInvokeContext(proxyName, object, null, args);
            invokeContext.startTime = startTime;
            // Interceptors registered for this proxy take priority; the global list is used only
            // when there are none for this proxy, and the two are never combined.
            mAInterceptors = aopInterceptorManager.getAopInterceptor(proxyName);
            if (mAInterceptors == null || mAInterceptors.size() == 0) {
                mAInterceptors = aopInterceptorManager.getGlobalAopInterceptors();
            }
            if (mAInterceptors != null && mAInterceptors.size() != 0) {
                for (MAInterceptor interceptor : mAInterceptors) {
                    // Before-hooks can set reject or tryCatch on the context, and these decide
                    // below whether and how the original call runs.
                    interceptor.wrapperBefore(config, proxyName, invokeContext);
                }
            }
        } catch (Throwable e) {
            // An exception from one before-hook stops the rest of them but not the original call;
            // if the context itself failed to build, invokeContext stays null and the call runs
            // unshielded.
            errorLog("before", proxyName, configVersion, e);
        }
        // Marks entry to the original call for the loop checker; afterRecord on both exit paths
        // below balances it.
        InfiniteLoopChecker.invokingRecord(proxyName);
        try {
            // 调用原方法
            if (invokeContext == null || !invokeContext.reject) {
                // With tryCatch set, any exception from the original call is swallowed and the
                // call yields null.
                if (invokeContext != null && invokeContext.tryCatch) {
                    try {
                        result = invoker.invoke(object, args);
                    } catch (Throwable throwable) {
                        // do nothing
                    }
                } else {
                    result = invoker.invoke(object, args);
                }
            }
        } catch (Throwable throwable) {
            // the original call failed: still let interceptors see the end of the call, then rethrow
            try {
                // afterRecord must run here as well, because the rethrow skips the normal path
                // below.
                InfiniteLoopChecker.afterRecord(proxyName);
                if (invokeContext != null) {
                    invokeContext.result = null;
                }
                if (mAInterceptors != null && mAInterceptors.size() != 0) {
                    for (MAInterceptor interceptor : mAInterceptors) {
                        interceptor.wrapperAfter(config, proxyName, invokeContext);
                    }
                }
                if (invokeContext != null && monitorEnable) {
                    invokeContext.endTime = System.nanoTime();
                    LoggerManager.getInstance().logMonitor(invokeContext);
                }
            } catch (Throwable e) {
                errorLog("after", proxyName, configVersion, e);
            }
            // Rethrows the original exception unchanged; a hook error above never replaces it.
            throw throwable;
        }

        try {
            InfiniteLoopChecker.afterRecord(proxyName);
            if (invokeContext != null) {
                invokeContext.result = result;
            }
            //AOP代理
            if (mAInterceptors != null && mAInterceptors.size() != 0) {
                for (MAInterceptor interceptor : mAInterceptors) {
                    interceptor.wrapperAfter(config, proxyName, invokeContext);
                }
            }
            if (invokeContext != null) {
                result = invokeContext.result;//拿回拦截器修改的结果
                if (monitorEnable) {
                    invokeContext.endTime = System.nanoTime();
                    LoggerManager.getInstance().logMonitor(invokeContext);
                }
            }
        } catch (Throwable e) {
            errorLog("after", proxyName, configVersion, e);
        }
        // If an after-hook throws before the read-back above, the caller gets the unmodified
        // result of the original call.
        return result;
    }

    /**
     * Runs the call directly with no hooks when the loop checker refuses entry or the proxy is
     * marked unregistered. Otherwise it runs processInternal, and finishRecord always runs, even
     * when the call throws. enable is not read on this path.
     */
    public static Object process(Object object, String proxyName, AopInvoker invoker, Object... args) throws Throwable {
        if (aopInterceptorManager.isUnRegister(proxyName) || !InfiniteLoopChecker.beforeRecordAndCheck(proxyName)) {
            return invoker.invoke(object, args);
        }
        try {
            return processInternal(object, proxyName, invoker, args);
        } finally {
            InfiniteLoopChecker.finishRecord(proxyName);
        }
    }

    /**
     * Reports a newly created object to the after-hooks. There is no original call, so only
     * wrapperAfter runs, with newInstance set and no args. Every failure is logged and swallowed,
     * so object creation is never affected.
     */
    public static void nofityNewInstance(Object objectContainer, String proxyName) {
        try {
            // 检测死循环调用
            if (!InfiniteLoopChecker.beforeRecordAndCheck(proxyName)) {
                // finishRecord is reached only when the check above has passed.
                return;
            }
            try {
                long startTime = monitorEnable ? System.nanoTime() : 0L;
                ArrayList<MAInterceptor> mAInterceptors = null;
                mAInterceptors = aopInterceptorManager.getAopInterceptor(proxyName);
                if (mAInterceptors == null || mAInterceptors.size() == 0) {
                    mAInterceptors = aopInterceptorManager.getGlobalAopInterceptors();
                }
                AspectInvokeContext invokeContext = new AspectInvokeContext(proxyName, objectContainer, null, null);
                invokeContext.startTime = startTime;
                invokeContext.newInstance = true;
                if (mAInterceptors != null && mAInterceptors.size() != 0) {
                    // If a hook throws, afterRecord and monitoring are skipped, but the finally
                    // block still runs finishRecord.
                    for (MAInterceptor interceptor : mAInterceptors) {
                        interceptor.wrapperAfter(config, proxyName, invokeContext);
                    }
                }
                // 方法结束
                InfiniteLoopChecker.afterRecord(proxyName);
                if (monitorEnable) {
                    invokeContext.endTime = System.nanoTime();
                    LoggerManager.getInstance().logMonitor(invokeContext);
                }
            } finally {
                InfiniteLoopChecker.finishRecord(proxyName);
            }
        } catch (Throwable throwable) {
            errorLog("new_instance", proxyName, configVersion, throwable);
        }
    }

    public static InfiniteLoopListener.ACTION notifyInfiniteLoop(String proxyName) {
        // Reads the field once, so a concurrent setInfiniteLoopListener(null) cannot turn it null
        // between the check and the call.
        InfiniteLoopListener listener = mInfiniteLoopListener;
        if (listener == null) {
            return InfiniteLoopListener.ACTION.SKIP_PROXY_DISPATCH;
        }
        return listener.maybeInfiniteLoop(proxyName);
    }

    /**
     * Drops every report unless monitorEnable is true, and swallows any failure of the logger, so
     * callers can report from inside catch blocks without a second exception escaping.
     */
    @Deprecated
    public static void errorLog(String logTag, String proxy, String configVersion, Throwable throwable) {
        if (monitorEnable) {
            try {
                getMALogger().errorLog(logTag, proxy, configVersion, throwable);
            } catch (Throwable e) {
                //do nothing
            }
        }
    }


    /**
     * Adds the current configVersion.
     */
    public static void errorLog(String logTag, String proxy, Throwable throwable) {
        errorLog(logTag, proxy, configVersion, throwable);
    }

    /**
     * Null records are ignored, and any failure, including a null logger, is swallowed.
     */
    public static void log(LogMetaData logMonitorData) {
        if (null == logMonitorData) {
            return;
        }
        try {
            String replyProxy = logMonitorData.proxyName;
            // LogMonitorData is keyed by its method field instead of proxyName; a record with
            // proxyName P and method M is checked under M.
            if (logMonitorData instanceof LogMonitorData) {
                replyProxy = ((LogMonitorData) logMonitorData).method;
            }
            // The check runs before logging, so if it throws, the record is not logged.
            LoggerManager.getInstance().getFusedManager().checkFusedAsync(replyProxy, logMonitorData.getTimestamp()); //熔断检测
            getMALogger().log(logMonitorData);
        } catch (Throwable throwable) {
            //do nothing
        }
    }

}
