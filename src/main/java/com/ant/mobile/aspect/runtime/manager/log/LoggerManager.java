/*
 * A process-wide hub that turns intercepted calls into log tasks and batches their records before
 * reporting. Each entry point first asks the FusedManager whether the proxy is fused, then submits
 * a task to the runtime thread pool so that sampling and formatting happen off the caller's
 * thread. Tasks hand finished records back through uploadLog, which merges records with the same
 * hash into one buffered entry and counts how often each occurred. The buffer is flushed when it
 * grows to the size limit or when the time check allows it. setConfig replaces the fuse settings
 * and the config version stamped on records. Every public entry point catches all throwables and
 * reports them to the runtime error log.
 */
package com.ant.mobile.aspect.runtime.manager.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.AopInterface;
import com.ant.mobile.aspect.runtime.manager.FusedManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.GlobalSampleConfig;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.ant.mobile.aspect.runtime.model.log.perf.LogPrefData;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志管理类
 * 负责流量控制，上传，缓存
 */
public class LoggerManager {
    private static LoggerManager instance;
    final ConcurrentHashMap<String, ConcurrentHashMap<String, LogMetaData>> singleLogCacheTable = new ConcurrentHashMap<>();
    public String configVersion;
    InvokeDatatransformer invokeDatatransformer = InvokeDatatransformer.getInstance();
    public final ConcurrentHashMap<String, String> strategyMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> timestampTable = new ConcurrentHashMap<>();
    /**
     * 总数上报记录
     */
    public final ConcurrentHashMap<String, AtomicInteger> totalNumTable = new ConcurrentHashMap<>();
    /**
     * Counts the occurrences of each record hash since its last report; a flush attaches the count
     * to the record and resets it to zero.
     */
    private final ConcurrentHashMap<String, AtomicInteger> invokeCountCacheMap = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, LogMetaData> globalCacheMap = new ConcurrentHashMap<>();
    /**
     * Shared batching buffer that PrefLogTask passes to uploadLog for non-immediate records.
     */
    ConcurrentHashMap<String, LogMetaData> commonCacheMap = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, LogMetaData> privacyCacheMap = new ConcurrentHashMap<>();
    private FusedManager fusedManager;

    private LoggerManager() {

    }

    /**
     * Created lazily on first use.
     */
    public static synchronized LoggerManager getInstance() {
        if (instance == null) {
            instance = new LoggerManager();
        }
        return instance;
    }

    /**
     * uploadLog 内部方法
     *
     * @param tempLogMetaMap 临时MAP
     */
    private void uploadLogInternal(Map<String, LogMetaData> tempLogMetaMap) {
        //转移
        Map<String, LogMetaData> newMap = new ConcurrentHashMap<>();
        //重置
        Iterator<Map.Entry<String, LogMetaData>> iterator = tempLogMetaMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LogMetaData> moved = iterator.next();
            newMap.put(moved.getKey(), moved.getValue());
            iterator.remove();
        }

        // The entries are moved one by one out of the caller's map into a new one, so the caller's
        // buffer starts a new batch while this batch is reported. Entries with an empty key or a
        // null record are skipped.
        Set<Map.Entry<String, LogMetaData>> entries = newMap.entrySet();
        for (Map.Entry<String, LogMetaData> entry : entries) {
            LogMetaData logMetaData = entry.getValue();
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key) && logMetaData != null) {
                AtomicInteger count = invokeCountCacheMap.get(key);
                if (count != null) {
                    // A counter that is already zero means there is nothing new for this hash, so
                    // the entry is not reported again.
                    if (count.get() == 0) {
                        continue;
                    }
                    // The count travels as a string. For example, three records with the same hash
                    // give a counter of 3, so one record is sent with count "3" and the counter
                    // returns to 0.
                    logMetaData.count = count.getAndSet(0) + "";
                }
                AntMobileAspectRuntime.log(logMetaData);
            }
        }
    }

    /**
     * Falls back to the default fuse settings when setConfig has not yet created a manager.
     */
    public FusedManager getFusedManager() {
        if (fusedManager == null) {
            fusedManager = FusedManager.getInstance("AntMobileAspectRuntime");
        }
        return fusedManager;
    }

    /**
     * 直接上报log
     *
     * @param proxyName       proxy的方法
     * @param invokeContext   衍生data的上下文
     * @param methodInvokeRes 结果
     * @param tr              错误堆栈
     */
    public void logActionDirect(String proxyName, AspectInvokeContext invokeContext, Status methodInvokeRes, Throwable tr, String packageName, LogSampleConfig logSampleConfig) {
        try {
            // A fused proxy is dropped here, before any task is created or submitted.
            if (getInstance().getFusedManager().hasFused(proxyName)) {
                return;
            }
            AntMobileAspectRuntime.getMAThreadPool().submit(
                    new ProxyLogTask(proxyName,
                            invokeContext, methodInvokeRes, tr, packageName, logSampleConfig, true, false));
        } catch (Throwable bt) {
            AntMobileAspectRuntime.errorLog("log_action", proxyName, AntMobileAspectRuntime.configVersion, bt);
        }
    }

    public void logDataCollect(String proxyName, AspectInvokeContext invokeContext, Status methodInvokeRes,
                               Throwable tr, String packageName, LogSampleConfig logSampleConfig, AopInterface interceptor) {
        try {
            if (getInstance().getFusedManager().hasFused(proxyName)) {
                return;
            }
            AntMobileAspectRuntime.getMAThreadPool().submit(new ProxyLogTask(proxyName,
                    invokeContext, methodInvokeRes, tr, packageName, logSampleConfig, false, true, interceptor));
        } catch (Throwable bt) {
            AntMobileAspectRuntime.errorLog("log_data", proxyName, AntMobileAspectRuntime.configVersion, bt);
        }
    }

    public void logMonitor(@NonNull AspectInvokeContext aspectInvokeContext) {
        try {
            // There is no fuse check; MonitorLog itself checks the global monitor flag on the pool
            // thread.
            AntMobileAspectRuntime.getMAThreadPool().submit(new MonitorLog(aspectInvokeContext));
        } catch (Throwable bt) {
            AntMobileAspectRuntime.errorLog("log_monitor", "BASE", AntMobileAspectRuntime.configVersion, bt);
        }
    }

    public void logPref(String proxyName, String interceptorName, LogPrefData.TYPE type,
                        long costTime, String prefKey, long timeStamp, String threadName, AopInterface interceptor) {
        try {
            if (getInstance().getFusedManager().hasFused(proxyName)) {
                return;
            }
            AntMobileAspectRuntime.getMAThreadPool().submit(new PrefLogTask(proxyName, interceptorName, type,
                    costTime, prefKey, timeStamp, threadName, interceptor));
        } catch (Throwable bt) {
            AntMobileAspectRuntime.errorLog("log_pref", proxyName, AntMobileAspectRuntime.configVersion, bt);
        }
    }

    /**
     * 统计初始化 设置配置
     *
     * @param config config
     */
    public synchronized void setConfig(AntMobileAspectConfig config) {
        // Synchronized so the version and the fuse manager are replaced together. Without a global
        // config, the fuse manager is built with default settings.
        configVersion = config.configVersion;
        GlobalSampleConfig globalSampleConfig = config.globalConfig;
        if (globalSampleConfig != null) {
            fusedManager = FusedManager.getInstance("AntMobileAspectRuntime",
                    globalSampleConfig.fusedInterval, globalSampleConfig.fusedCount);
        } else {
            fusedManager = FusedManager.getInstance("AntMobileAspectRuntime");
        }
    }

    /**
     * 日志上传
     *
     * @param logMetaData   构造好的日志
     * @param tempLogMetaMap 临时上传缓存
     * @param config config
     */
    public void uploadLog(LogMetaData logMetaData, Map<String, LogMetaData> tempLogMetaMap, LogSampleConfig config) {
        try {
            // Records with equal hashes are treated as one logical event for both counting and
            // buffering.
            String key = logMetaData.hash();

            //用来上报次数
            if (!invokeCountCacheMap.containsKey(key)) {
                // The first sighting starts the counter at 1; later ones increment it.
                AtomicInteger prev = invokeCountCacheMap.putIfAbsent(key, new AtomicInteger(1));
                if (prev != null) {
                    prev.incrementAndGet();
                }
            } else {
                AtomicInteger count = invokeCountCacheMap.get(key);
                if (count != null) {
                    count.incrementAndGet();
                }
            }

            // The buffer keeps the first record per hash, sets its firstTimestamp, and moves only
            // its timestamp forward on each repeat. For example, hits at times 10, 20 and 30 give
            // one entry with firstTimestamp 10 and timestamp 30.
            if (!tempLogMetaMap.containsKey(key)) {
                //缓存第一时间戳
                logMetaData.firstTimestamp = logMetaData.timestamp;
                tempLogMetaMap.put(key, logMetaData);
            } else {
                LogMetaData tempLog = tempLogMetaMap.get(key);
                if (tempLog != null) {
                    //收集拖后时间戳
                    tempLog.timestamp = logMetaData.timestamp;
                }
            }

            //buffer上传
            //最大buffer
            if (tempLogMetaMap.size() >= config.numberReport) {
                // The size limit counts distinct hashes, not calls. With numberReport 5, the fifth
                // distinct hash triggers a flush and the time check is skipped.
                uploadLogInternal(tempLogMetaMap);
                return;
            }

            //指定频率上传
            if (config.timeReport != 0) {
                // A timeReport of 0 disables time-based flushing, so records wait until the size
                // limit is reached.
                boolean flag = LogChecker.timeStampCheck(this, config, logMetaData.proxyName);
                if (flag) {
                    uploadLogInternal(tempLogMetaMap);
                }
            }
        } catch (Throwable bt) {
            AntMobileAspectRuntime.errorLog("log_upload", "BASE", AntMobileAspectRuntime.configVersion, bt);
        }
    }

    public void uploadLogImmediate(LogMetaData logMetaData) {
        try {
            // Bypasses the hash counting and buffering entirely; the record is reported as is.
            AntMobileAspectRuntime.log(logMetaData);
        } catch (Throwable bt) {
            AntMobileAspectRuntime.errorLog("log_immediate", "BASE", AntMobileAspectRuntime.configVersion, bt);
        }
    }
}
