/*
 * Helpers for telemetry, network checks and event forwarding, each scoped by business id.
 * reportMonitorEvent builds every report: it merges its arguments and the extra map into one map,
 * adds the chain-specific and global extra info held by that id's CGReportExtraInfoProtocol, and
 * hands the result to that id's CGPaasUTProtocol. The put methods fill that extra-info store.
 * updateGlobalNetworkAccessAction refreshes its reachability value with a background ping. When a
 * needed protocol is not registered for the id, a method does nothing or returns an empty result.
 */
package com.alibaba.cloudgame.service.event;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.NetworkUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.cloudgame.service.utils.DetectExecutor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CGGameEventUtil {
    /**
     * Synchronized on the class, so concurrent callers line up and each waits for its own ping
     * run.
     */
    public static synchronized boolean checkNetworkAccessAble(String ip) {
        // Without an active connection the method returns false at once and never starts ping.
        if (!isNetworkConnected()) {
            return false;
        }
        if (TextUtils.isEmpty(ip)) {
            // A null or empty ip falls back to the DNS host named by the settings (this machine by default).
            ip = NetworkUtil.getDefaultDnsHost();
        }
        long startTime = System.currentTimeMillis();
        BufferedReader bufferedReader = null;
        Process process = null;
        boolean reachable = false;
        try {
            // Sends one echo request, and the -w 1 deadline keeps the run to roughly one second.
            process = Runtime.getRuntime().exec("ping -c 1 -i 1 -w 1 " + ip);
            // The exit status gives a first answer, and the output scan below can override it.
            int status = process.waitFor();
            LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble waitFor = [" + status + "]");
            if (status == 0) {
                reachable = true;
            } else {
                reachable = false;
            }
            // Each output line can change the answer: "100%" or "exceed" sets false and "ttl="
            // sets true, and the last matching line wins. For example, a reply line with "ttl=64"
            // followed by "0% packet loss" stays true, while a summary with "100% packet loss"
            // makes it false.
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                if (!TextUtils.isEmpty(line)) {
                    line = line.toLowerCase();
                    if (line.contains("100%") || line.contains("exceed")) {
                        reachable = false;
                    } else if (line.contains("ttl=")) {
                        reachable = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for callers; an interruption during waitFor leaves the
            // result false.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble cost  = [" + (System.currentTimeMillis() - startTime) + "]");
        return reachable;
    }

    /**
     * Clears the stored extra info, then schedules a new reachability check so the global network
     * value is filled in again.
     */
    public static void clearReportExtraInfo(String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        cgReportExtraInfoProtocol.clearData();
        updateGlobalNetworkAccessAction(bizId);
    }

    public static Map<String, Object> getReportExtraInfo(String chainIdType, String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return new HashMap<>();
        }
        // Chain-specific values are merged first, so a global parameter with the same key replaces
        // the chain-specific one.
        Map<String, Object> map = cgReportExtraInfoProtocol.getReportExtraInfoMap(chainIdType);
        if (map == null) {
            map = new HashMap<>();
        }
        Map<String, Object> globalParamsMap = cgReportExtraInfoProtocol.getGloabalParams();
        if (globalParamsMap != null) {
            map.putAll(globalParamsMap);
        }
        return map;
    }

    public static void putCGGlobalInfo(String k, Object v, String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        cgReportExtraInfoProtocol.addGlobalParam(k, v);
    }

    public static void putCGReportExtraInfo(String chainIdType, String k, Object v, String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        cgReportExtraInfoProtocol.addParam(chainIdType, k, v);
    }

    public static void putGameInitReportExtraInfo(
            String areaId,
            String isp,
            String regionId,
            int gameIsv,
            String instanceId,
            String bizId
    ) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        // The game-init values are stored under chain type "10", the same chain that
        // reportMonitorChainGamingEvent reports on.
        cgReportExtraInfoProtocol.addParam("10", "areaId", areaId);
        cgReportExtraInfoProtocol.addParam("10", "isp", isp);
        cgReportExtraInfoProtocol.addParam("10", "regionId", regionId);
        cgReportExtraInfoProtocol.addParam("10", "gameIsv", gameIsv);
        cgReportExtraInfoProtocol.addParam("10", "instanceId", instanceId);
    }

    public static void reportISVEvent(String eventGroup, String eventName, Object params, String code,
                                      String msg, Map<String, Object> extra, String bizId) {
        if (extra != null) {
            // Writes into the caller's own map.
            extra.put("event", eventName);
        }
        reportMonitorChainGamingEvent(eventGroup, "isv", null, params, code, msg, extra, bizId);
    }

    public static void reportMonitorChainGamingEvent(String eventGroup, String action, String api,
                                                     Object params, String code, String msg,
                                                     Map<String, Object> extra, String bizId) {
        reportMonitorEvent("10", eventGroup, action, api, params, code, msg, extra, bizId);
    }

    public static void reportMonitorEvent(String chainIdType, String eventGroup, String action,
                                          String api, Object params, String code, String msg,
                                          Map<String, Object> extra, String bizId) {
        // The order of the puts sets precedence: extra replaces api, params, code and msg, and the
        // stored extra info replaces both. For example, a "code" key in extra overrides the code
        // argument.
        Map<String, Object> utMap = new HashMap<>();
        if (!TextUtils.isEmpty(api)) {
            utMap.put("api", api);
        }
        if (params != null) {
            utMap.put("params", params);
        }
        if (!TextUtils.isEmpty(code)) {
            utMap.put("code", code);
        }
        if (!TextUtils.isEmpty(msg)) {
            utMap.put("msg", msg);
        }
        if (extra != null) {
            utMap.putAll(extra);
        }

        // If reading the extra info fails, the error is printed and the event is still sent
        // without it.
        try {
            Map<String, Object> map = getReportExtraInfo(chainIdType, bizId);
            utMap.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final CGPaasUTProtocol cgPaasUTProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
        if (cgPaasUTProtocol == null) {
            return;
        }
        cgPaasUTProtocol.trackCustomEvent(chainIdType, eventGroup, action, utMap);
    }

    public static void reportMonitorEventAllBizId(final String eventGroup, String action, String api,
                                                  Object params, String code, String msg,
                                                  Map<String, Object> extra, final String bizId) {
        final CGPaasUTProtocol cgPaasUTProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
        // Uses the chain type reported by the UT protocol, or "0" when the id has none registered.
        reportMonitorEvent(cgPaasUTProtocol != null ? cgPaasUTProtocol.getChainIdType() : "0", eventGroup, action, api, params, code, msg, extra,
                bizId);
    }

    public static void reportMonitorEventAllBizIds(final String eventGroup, String action, String api,
                                                   Object params, String code, String msg,
                                                   Map<String, Object> extra, Set<String> bizIds) {
        if (bizIds == null) {
            return;
        }
        // One extra map is shared across all ids. It is created once if null, and its "event" key
        // is written into it, so the caller's map is changed too.
        for (String bizId : bizIds) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            if (extra.containsKey("netWorkStatus")) {
                // A netWorkStatus value is stored as each id's global "network_access" parameter
                // before that id's report is sent.
                putCGGlobalInfo("network_access", extra.get("netWorkStatus"), bizId);
            }
            if (!TextUtils.isEmpty(api)) {
                extra.put("event", api);
            }
            final CGPaasUTProtocol cgPaasUTProtocol =
                    CloudGameService.getMultipInstanceService(bizId, CGPaasUTProtocol.class);
            reportMonitorEvent(cgPaasUTProtocol != null ? cgPaasUTProtocol.getChainIdType() : "0", eventGroup, action, api, params, code, msg, extra,
                    bizId);
        }
    }

    public static void sendACGGameEventBroadcast(String bizId, String eventType, String eventData, Map<String, Object> extra) {
        final CGJSCoreProtocol cgjsCoreProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGJSCoreProtocol.class);
        if (cgjsCoreProtocol != null) {
            cgjsCoreProtocol.publicEvent(eventType, eventData);
        }
    }

    public static void updateGlobalNetworkAccessAction(String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (cgReportExtraInfoProtocol == null) {
            return;
        }
        // The ping runs through DetectExecutor, off the caller's thread. It stores 1 or 0 under
        // "monitor_networkAccess", and if it throws, the previous value is kept.
        DetectExecutor.asynExecute(new Runnable() {
            @Override
            public void run() {
                int networkStatus = 0;
                try {
                    networkStatus = checkNetworkAccessAble(null) ? 1 : 0;
                    cgReportExtraInfoProtocol.addGlobalParam("monitor_networkAccess", networkStatus);
                } catch (Exception e) {
                    LogUtil.e("CGGameEventUtil", e.getMessage());
                }
            }
        });
    }

    public static void putCGReportExtraInfo(String chainIdType, String jsonInfo, final String bizId) {
        final CGReportExtraInfoProtocol cgReportExtraInfoProtocol =
                CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        // Invalid JSON is printed and ignored, and an empty object stores nothing.
        if (cgReportExtraInfoProtocol == null || TextUtils.isEmpty(jsonInfo)) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = JSON.parseObject(jsonInfo);
            if (jsonObj != null && jsonObj.size() > 0) {
                cgReportExtraInfoProtocol.addParams(chainIdType, jsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendACGGameEventBroadcast(String bizId, String eventType, String eventData,
                                                 String eventSubType, Object extraParam) {
        final CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getMultipInstanceService(bizId,
                CGPaaSListenerProtocol.class);
        if (cgPaaSListenerProtocol != null) {
            // The first argument passed to onListener is always an empty string.
            cgPaaSListenerProtocol.onListener("", eventType, eventData, eventSubType, extraParam);
        }
    }

    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String ip, int index, int timestamp) {
        return NetworkUtil.checkAccessAble(ip, index, timestamp);
    }


    /**
     * Checks connectivity without pinging; checkNetworkAccessAble uses this as a quick gate before
     * starting ping.
     */
    public static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnectedWithoutPing(ContextUtil.getContext());
    }
}
