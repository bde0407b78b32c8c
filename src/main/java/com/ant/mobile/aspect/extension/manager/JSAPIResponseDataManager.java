/*
 * Pairs JSAPI request logs with their responses before uploading them. When enabled, a request log
 * waits in a map keyed by callback id until one of three things happens: its response arrives,
 * another request reuses the id, or it is older than five seconds. Each of those paths removes the
 * entry and sends it through JsapiTools.uploadLog with the shared FusedManager. When disabled,
 * request logs are uploaded at once and responses find nothing to attach to.
 */
package com.ant.mobile.aspect.extension.manager;

import com.alibaba.fastjson.JSONObject;
import com.ant.mobile.aspect.extension.model.MobileAspectJSAPILog;
import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.manager.FusedManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * jsapi 返回值处理类
 */
public class JSAPIResponseDataManager {

    public static final String UPLOAD_LOG_TAG = "JSAPI_ASPECT";
    /**
     * Its iterator supports remove, which the timeout sweep relies on.
     */
    private final Map<String, MobileAspectJSAPILog> cacheLog = new ConcurrentHashMap<>();
    private final int MAX_CACHE_DURATION = 5 * 1000;
    private long lastCheckMillis;
    private static JSAPIResponseDataManager instance;
    private boolean enable;

    private FusedManager fusedManager;

    private JSAPIResponseDataManager() {
    }

    /**
     * Sweeps at most once every five seconds; lastCheckMillis starts at 0, so the first call
     * always sweeps. Example: an entry started at 1000 ms and seen at 6500 ms is 5500 ms old,
     * which is above 5000, so it is removed and uploaded without response data.
     */
    private void checkTimeOutLog() {
        long cur = System.currentTimeMillis();
        long duration = cur - lastCheckMillis;
        if (duration < MAX_CACHE_DURATION) {
            return;
        }
        lastCheckMillis = cur;
        try {
            Iterator<Map.Entry<String, MobileAspectJSAPILog>> iterator = cacheLog.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MobileAspectJSAPILog> next = iterator.next();
                MobileAspectJSAPILog jsapiLog = next.getValue();
                if (cur - jsapiLog.log.startTimestamp > MAX_CACHE_DURATION) {
                    iterator.remove();
                    uploadLog(jsapiLog);
                }
            }
        } catch (Exception e) {
            AntMobileAspectRuntime.errorLog("log_upload", "", e);
        }
    }

    public static JSAPIResponseDataManager getInstance() {
        if (instance == null) {
            instance = new JSAPIResponseDataManager();
        }
        return instance;
    }

    public void addJSAPIRequestLog(String callbackId, MobileAspectJSAPILog log) {
        if (enable) {
            checkTimeOutLog();
            // A second request with the same callback id flushes the earlier log, without response
            // data, before caching the new one.
            MobileAspectJSAPILog lastLog = cacheLog.remove(callbackId);
            if (lastLog != null) {
                uploadLog(lastLog);
            }
            cacheLog.put(callbackId, log);
        } else {
            uploadLog(log);
        }
    }

    public void addJSAPIResponseData(String callbackId, JSONObject response) {
        // The entry is removed before the null check, so a null response uploads a cached log
        // without response data; an unknown id does nothing.
        MobileAspectJSAPILog log = cacheLog.remove(callbackId);
        if (log == null) {
            return;
        }
        if (response != null) {
            log.log.responseData = response.toJSONString();
        }
        uploadLog(log);
    }

    private void uploadLog(MobileAspectJSAPILog log) {
        JsapiTools.uploadLog(log, fusedManager, "JSAPI");
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFusedManager(FusedManager fusedManager) {
        this.fusedManager = fusedManager;
    }
}
