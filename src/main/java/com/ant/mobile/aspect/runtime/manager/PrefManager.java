/*
 * Collects per-hook timing records passed to addToPrefCache and folds them into per-proxy,
 * per-interceptor summaries in getPrefReport. The report groups records by proxy name and then by
 * interceptor name, summing before and after cost times separately and counting calls. Every
 * cached record is consumed, since the cache is cleared at the end. The enable flag is only stored
 * and returned here.
 */
package com.ant.mobile.aspect.runtime.manager;

import com.ant.mobile.aspect.runtime.model.log.perf.LogPrefData;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrefManager {
    private static PrefManager instance;
    /**
     * A LinkedList with no locking; records build up until getPrefReport clears them.
     */
    private final List<LogPrefData> prefCacheList = new LinkedList<>();
    private boolean enable;

    public static PrefManager getInstance() {
        if (instance == null) {
            instance = new PrefManager();
        }
        return instance;
    }

    public String getPrefReport() {
        Map<String /*proxy*/, PrefData> prefMap = new HashMap<>();
        for (LogPrefData logPrefData : prefCacheList) {
            String proxyName = logPrefData.proxyName;
            if (!prefMap.containsKey(proxyName)) {
                prefMap.put(proxyName, new PrefData());
            }
            PrefData prefData = prefMap.get(proxyName);
            if (prefData == null) {
                continue;
            }
            prefData.proxyName = logPrefData.proxyName;
            if (prefData.interceptorPrefDataMap == null) {
                prefData.interceptorPrefDataMap = new HashMap<>();
            }
            String interceptorName = logPrefData.interceptorName;
            if (!prefData.interceptorPrefDataMap.containsKey(interceptorName)) {
                prefData.interceptorPrefDataMap.put(interceptorName, new PrefData.InterceptorPrefData());
            }
            PrefData.InterceptorPrefData interceptorPrefData = prefData.interceptorPrefDataMap.get(interceptorName);
            if (interceptorPrefData == null) {
                continue;
            }
            interceptorPrefData.interceptorName = interceptorName;
            // Only BEFORE records count a call for the interceptor; any other type adds only to
            // the after time.
            if (logPrefData.type == LogPrefData.TYPE.BEFORE) {
                interceptorPrefData.num++;
                interceptorPrefData.beforeCostTime += logPrefData.costTime;
            } else {
                interceptorPrefData.afterCostTime += logPrefData.costTime;
            }
            // 耗时统一认为前后同时
            prefData.num++;
        }

        Iterator iterator = prefMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // prefData.num counts every record for the proxy, before and after, across all
            // interceptors. Dividing by twice the interceptor count gives calls per proxy: 2
            // interceptors with 3 calls each produce 12 records, and 12 / 4 = 3. Integer division
            // drops any remainder.
            int size = ((PrefData) entry.getValue()).interceptorPrefDataMap.size();
            if (size != 0) {
                ((PrefData) entry.getValue()).num = ((PrefData) entry.getValue()).num / (size * 2);
            }
            String s = InvokeDatatransformer.getInstance().getObjectJson(entry.getValue());
            new StringBuilder().append("getPrefReport: ").append(s);
        }
        // Clearing after summarizing means each record is counted in only one report.
        prefCacheList.clear();
        return "";
    }


    public void addToPrefCache(LogPrefData logPrefData) {
        prefCacheList.add(logPrefData);
    }


    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    /**
     * Summary per proxy; num holds a record count until getPrefReport divides it down to calls.
     */
    public static class PrefData {
        String proxyName;
        int num;
        Map<String, InterceptorPrefData> interceptorPrefDataMap;

        public static class InterceptorPrefData {
            String interceptorName;
            int num;
            /**
             * Sums of LogPrefData.costTime for the interceptor's before and after records.
             */
            double beforeCostTime;
            double afterCostTime;
        }
    }
}
