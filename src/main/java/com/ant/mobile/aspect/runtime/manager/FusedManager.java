/*
 * A circuit breaker per proxy name. checkFused records call times in whole seconds and trips a
 * proxy once more than fusedCount calls fall within fusedInterval seconds of the window's first
 * call, logging one LogFusedData when it trips. A tripped proxy stays tripped for the life of the
 * instance. Instances are cached per biz code, so the interval and count given with the first
 * request for a code are the ones kept. A negative interval or count turns off checkFusedAsync and
 * hasFused.
 */
package com.ant.mobile.aspect.runtime.manager;

import androidx.annotation.Nullable;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.model.log.LogFusedData;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.ant.mobile.aspect.runtime.util.AspectThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FusedManager {
    private static final String DEFAULT_BIZ_CODE = "";
    private static final int DEFAULT_FUSED_COUNT = 20;
    private static final int DEFAULT_FUSED_INTERVAL = 5;
    /**
     * Keyed by biz code, with null mapped to the empty string.
     */
    private static final ConcurrentHashMap<String, FusedManager> instanceCache = new ConcurrentHashMap<String, FusedManager>();
    private final ConcurrentHashMap<String, FusedStatus> proxyTable = new ConcurrentHashMap<String, FusedStatus>();
    private final int fusedInterval;
    private final int fusedCount;

    /**
     * Zero for either argument falls back to 20 calls or 5 seconds. Negative values are kept and
     * make isClose true.
     */
    private FusedManager(int fusedInterval, int fusedCount) {
        if (fusedCount == 0) {
            fusedCount = DEFAULT_FUSED_COUNT;
        }
        if (fusedInterval == 0) {
            fusedInterval = DEFAULT_FUSED_INTERVAL;
        }
        this.fusedCount = fusedCount;
        this.fusedInterval = fusedInterval;
    }

    public static FusedManager getInstance(@Nullable String bizCode) {
        return getInstance(bizCode, DEFAULT_FUSED_INTERVAL, DEFAULT_FUSED_COUNT);
    }

    /**
     * Runs even when isClose is true; only checkFusedAsync and hasFused honor it.
     */
    public boolean checkFused(@Nullable String proxyName, long nowMs) {
        if (proxyName == null) {
            return false;
        }
        FusedStatus fusedStatus;
        // A proxy seen for the first time gets an empty list, and the empty-list branch below
        // stores its first timestamp.
        if (!proxyTable.containsKey(proxyName)) {
            fusedStatus = new FusedStatus();
            fusedStatus.records = Collections.synchronizedList(new ArrayList<Long>());
            FusedStatus existing = proxyTable.putIfAbsent(proxyName, fusedStatus);
            if (existing != null) {
                fusedStatus = existing;
            }
        } else {
            fusedStatus = proxyTable.get(proxyName);
            if (fusedStatus == null) {
                return false;
            }
            if (fusedStatus.isFused) {
                return true;
            }
        }
        long nowS = nowMs / 1000;
        synchronized (fusedStatus.records) {
            if (fusedStatus.isFused) {
                return true;
            }
            if (fusedStatus.records.isEmpty()) {
                fusedStatus.records.add(nowS);
                return false;
            }
            // The window is anchored on its first entry and does not slide. With interval 5, calls at
            // seconds 100 and 106 differ by 6, so the list restarts at 106; a gap of exactly 5 still
            // counts as inside the window.
            if (nowS - fusedStatus.records.get(0) > fusedInterval) {
                fusedStatus.records.clear();
                fusedStatus.records.add(nowS);
                return false;
            }
            fusedStatus.records.add(nowS);
            // Trips on the call that pushes the list past fusedCount: with count 20, the 21st call
            // within the window sets isFused and logs.
            if (fusedStatus.records.size() > fusedCount) {
                fusedStatus.isFused = true;
                LogMetaData logMetaData = new LogFusedData();
                logMetaData.proxyName = proxyName;
                logMetaData.app = AntMobileAspectRuntime.getGlobalAppName();
                logMetaData.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
                logMetaData.configVersion = LoggerManager.getInstance().configVersion;
                logMetaData.timestamp = nowMs;
                AntMobileAspectRuntime.getMALogger().log(logMetaData);
            }
            return fusedStatus.isFused;
        }
    }

    /**
     * On the main thread the check runs on the runtime thread pool and its result is discarded, so
     * callers read it later through hasFused. Off the main thread it runs inline.
     */
    public void checkFusedAsync(@Nullable final String proxyName, final long nowMs) {
        if (proxyName == null || isClose()) {
            return;
        }
        if (AspectThreadUtil.isMainThread()) {
            AntMobileAspectRuntime.getMAThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    checkFused(proxyName, nowMs);
                }
            });
        } else {
            checkFused(proxyName, nowMs);
        }
    }

    public boolean hasFused(@Nullable String proxyName) {
        if (isClose()) {
            return false;
        }
        if (proxyName != null && proxyTable.containsKey(proxyName)) {
            FusedStatus fusedStatus = proxyTable.get(proxyName);
            return fusedStatus != null && fusedStatus.isFused;
        }
        return false;
    }

    private boolean isClose() {
        return fusedInterval < 0 || fusedCount < 0;
    }

    /**
     * The class lock makes lookup-or-create atomic, so callers with the same code share one
     * instance; differing interval or count values passed later are ignored.
     */
    public static FusedManager getInstance(@Nullable String bizCode, int fusedInterval, int fusedCount) {
        synchronized (FusedManager.class) {
            if (bizCode == null) {
                bizCode = DEFAULT_BIZ_CODE;
            }
            FusedManager fusedManager = instanceCache.get(bizCode);
            if (fusedManager == null) {
                fusedManager = new FusedManager(fusedInterval, fusedCount);
                instanceCache.put(bizCode, fusedManager);
            }
            return fusedManager;
        }
    }

    /**
     * Per-proxy state. records is a synchronized list because checkFused runs both on pool threads
     * and inline on callers' threads.
     */
    public static class FusedStatus {
        private List<Long> records;
        private volatile boolean isFused;

        private FusedStatus() {
        }
    }
}
