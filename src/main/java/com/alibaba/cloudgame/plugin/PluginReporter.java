/*
 * Turns plugin install and update results into flat parameter objects and sends each one as a
 * monitor event whose status extra tells how it ended. The context kept by init serves the
 * overload that takes no context, and there it only decides the network field.
 */
package com.alibaba.cloudgame.plugin;

import android.content.Context;

import com.alibaba.cloudgame.base.utils.NetworkUtil;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import model.InstallResult;
import model.UpdateResult;

/** Reports the plugin manager's installs, updates and downloads as monitor events of the game. */
public class PluginReporter {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void report(String api, JSONObject params, String msg, String status, String bizId) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("status", status);
        // Every report goes out with the same fixed first three arguments, so events differ only
        // by api (installPlugin or updatePlugin), params, message, status and bizId.
        CGGameEventUtil.reportMonitorEvent("0", "plugin", "report", api, params, null, msg, extra, bizId);
    }

    public static void reportUpdateSuccess(UpdateResult result, CGPluginDataObj dataObj, boolean afterInstall, String bizId) {
        report("updatePlugin", update(result, dataObj, afterInstall), result.note, "success", bizId);
    }

    public static void reportUpdateFailure(UpdateResult result, CGPluginDataObj dataObj, boolean afterInstall, String bizId) {
        report("updatePlugin", update(result, dataObj, afterInstall), result.note, "failure", bizId);
    }

    private static JSONObject update(UpdateResult result, CGPluginDataObj dataObj, boolean afterInstall) {
        JSONObject params = new JSONObject();
        params.put("plugin", result.pluginName);
        params.put("resultCode", result.resultCode);
        params.put("code", result.code);
        params.put("version", result.version);
        params.put("afterInstall", afterInstall);
        // A null dataObj is sent as the text null rather than left out.
        params.put("pluginData", String.valueOf(dataObj));
        return params;
    }

    public static void reportInstall(InstallResult result, CGPluginDataObj dataObj, String loadType, long startTime, String bizId) {
        reportInstall(sContext, result, dataObj, loadType, startTime, bizId);
    }

    /** status: failure, success (all steps done) or suspend (stopped at an asked step). */
    public static void reportInstall(Context context, InstallResult result, CGPluginDataObj dataObj, String loadType,
                                     long startTime, String bizId) {
        JSONObject params = new JSONObject();
        params.put("plugin", result.getPluginName());
        params.put("step", String.valueOf(result.getInstallStep()));
        params.put("errorCode", result.getErrorCode());
        // The field is null when there is no error, while the message passed to report turns a
        // missing error into the text null.
        params.put("error", result.getError() == null ? null : result.getError().toString());
        params.put("loadType", loadType);
        params.put("duration", System.currentTimeMillis() - startTime);
        // The install counts appear only when dataObj is given.
        if (dataObj != null) {
            params.put("firstInstall", dataObj.mIsFirstInstall);
            params.put("installCount", dataObj.mCurrentInstallCount);
        }
        // Without a context, as when init was never called, network is reported as false without
        // any check.
        params.put("network", context != null && NetworkUtil.isNetworkConnectedWithoutPing(context));
        // Failure is tested before success, so a result that claims both is reported as a failure.
        String status = result.isFailure() ? "failure" : result.isSuccess() ? "success" : "suspend";
        report("installPlugin", params, String.valueOf(result.getError()), status, bizId);
    }
}
