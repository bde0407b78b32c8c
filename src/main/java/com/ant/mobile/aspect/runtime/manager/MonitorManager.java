/*
 * Aggregates per-call timing by action and proxy name and reports it about once a minute. Each
 * insert adds one call's duration to a bucket keyed by action and proxy name. When more than a
 * minute has passed since the last upload, every bucket gets a mean, is converted to seconds and
 * is logged, and then the buckets start over. init must run first, because insert does nothing
 * while the map is null.
 */
package com.ant.mobile.aspect.runtime.manager;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.log.perf.LogMonitorData;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 入侵切面信息缓存
 * <p>
 * 1、按动作与 proxy 聚合调用次数和耗时
 * 2、距上次上传超过时间阈值时，上报全部缓存数据并清空
 */
public class MonitorManager {

    private static MonitorManager instance;

    /**
     * 缓存切面信息
     */
    private Map<String, LogMonitorData> monitorDataMap;
    /**
     * 前一次上传时间
     */
    private long preUploadTime;
    /**
     * 上传时间闭值
     */
    private final long UPLOAD_DURATION_TIME = 1 * 60 * 1000L;
    /**
     * The interval insert actually checks: 60000 ms.
     */
    private final long durationTime = 1 * 60 * 1000L;

    private MonitorManager() {

    }

    public static MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    private void upload() {
        // Buckets are copied and the map cleared before logging, so the next insert starts a fresh
        // bucket.
        Map<String, LogMonitorData> tmp = new ConcurrentHashMap<>(monitorDataMap);
        monitorDataMap.clear();
        Iterator<Map.Entry<String, LogMonitorData>> iterator = tmp.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            LogMonitorData data = (LogMonitorData) entry.getValue();
            if (data == null || data.invokeCount == 0) {
                continue;
            }
            // The mean is computed in nanoseconds and then scaled: a total of 3000000000 over 3
            // calls gives a mean of 1000000000, reported as 1.0 s, with a total of 3.0 s.
            data.mean = data.total / data.invokeCount;
            data.timestamp = System.currentTimeMillis();
            // 将纳秒转换成秒
            data.mean = data.mean / 1000000000d;
            data.total = data.total / 1000000000d;
            AntMobileAspectRuntime.log(data);
        }
    }

    public void init() {
        monitorDataMap = new ConcurrentHashMap<>();
        preUploadTime = System.currentTimeMillis();
    }


    /**
     * 插入切面信息
     *
     * @param context proxy log
     */
    public void insert(AspectInvokeContext context) {
        if (monitorDataMap == null || context == null) {
            return;
        }
        String method = context.proxyName;
        LogMonitorData.ACTION action;
        if (context.reject) {
            action = LogMonitorData.ACTION.INTERCEPT;
        } else {
            action = LogMonitorData.ACTION.EXECUTE;
        }

        // Separate keys keep executed and rejected calls of the same proxy apart: the action
        // value, an underscore, then the proxy name.
        String key = action.value + "_" + method;

        LogMonitorData data = monitorDataMap.get(key);
        if (data == null) {
            data = new LogMonitorData();
            data.configVersion = LoggerManager.getInstance().configVersion;
            monitorDataMap.put(key, data);
        }
        data.invokeCount++;
        // endTime minus startTime is summed here; upload treats the sum as nanoseconds.
        data.total += (context.endTime - context.startTime);
        data.method = method;
        data.action = action;
        long nowTime = System.currentTimeMillis();
        // Uploads happen only inside insert, so buffered data waits for the next call to any proxy
        // after the minute has passed.
        if (nowTime - preUploadTime > durationTime) {
            // 更新上传时间
            preUploadTime = nowTime;
            // 上传缓存数据
            upload();
        }

    }
}
