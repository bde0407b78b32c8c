/*
 * Turns a JSON configuration string into a MobileAspectSettings snapshot and publishes it in
 * static state shared by every caller. init rejects empty input and skips a string identical to
 * the last one seen. Otherwise it parses the general flags, the control block and the proxy list,
 * and replaces the current settings only when the result carries switchVersion "v1".
 * getCurrentConfig hands out the published settings, creating an empty object on first use.
 * getJSAPIRejectResult uses those settings to rewrite a JSAPI result when a reject rule matches.
 */
package com.ant.mobile.aspect.extension;

import android.text.TextUtils;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.JSAPIProxyCfg;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.PageProxyCfg;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.RPCProxyCfg;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule.EventRuleBuilder;
import com.ant.mobile.aspect.extension.config.JSAPIRejectResultCfg;
import com.ant.mobile.aspect.extension.config.MobileAspectCtlExt;
import com.ant.mobile.aspect.extension.config.MobileAspectSettings;
import com.ant.mobile.aspect.runtime.util.ActionCtlCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileAspectSetHandler {

    private static final String CONFIG_KEY = "MobileAspect";
    private static final String CONFIG_SEC_KEY = "MobileAspectSec";

    private static volatile MobileAspectSetHandler sInstance;


    /**
     * 全局变量更新
     */
    private static MobileAspectSettings mobileAspectSettings;

    /**
     * 上次设置的配置字符串, 相同配置不再重复解析
     */
    private static String cacheConfigStr;

    private static final String TAG = "MA-MASetHandler";

    private static final boolean DEBUG = false;

    /**
     * 获取当前配置
     *
     * @return
     */
    public static MobileAspectSettings getCurrentConfig() {
        // Created lazily so callers never receive null; this object is replaced only when
        // setConfigString accepts a new configuration.
        if (mobileAspectSettings == null) {
            mobileAspectSettings = new MobileAspectSettings();
        }
        return mobileAspectSettings;
    }

    /**
     * Walks the reject rules in list order and takes the first rule whose proxyName and ruleID
     * both match, passing target and that rule's ret action to ActionCtlCore.aopProcessValue. An
     * empty proxyName, a null ruleId, a missing list or no match all return target unchanged.
     * Example: with rules (p1,r2) then (p1,r1), a call with "p1","r1" skips the first rule and
     * returns the value processed by the second.
     */
    public static Object getJSAPIRejectResult(String proxyName, String ruleId, Object target) {
        MobileAspectSettings currentConfig = getCurrentConfig();
        if (!TextUtils.isEmpty(proxyName) && ruleId != null && currentConfig != null) {
            List<JSAPIRejectResultCfg> jsapiRejectResultCfgList = currentConfig.jsapiRejectResultCfgList;
            if (jsapiRejectResultCfgList != null) {
                for (JSAPIRejectResultCfg config : jsapiRejectResultCfgList) {
                    if (proxyName.equals(config.proxyName)
                            && ruleId.equals(config.ruleID)) {
                        return ActionCtlCore.aopProcessValue(target, config.ret, true);
                    }
                }
            }
        }
        return target;
    }

    /**
     * 核心初始化函数
     *
     * @param config
     */
    public static boolean init(String config) {
        // Returns true only when a new, different string was parsed and passed the version check;
        // empty input, a repeat of the last string or a rejected config all give false and leave
        // the current settings as they were.
        boolean ret = true;
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        ret = checkConfigStringValidAndSet(config);
        return ret;
    }

    private static boolean checkConfigStringValidAndSet(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return setConfigString(config);
    }

    /**
     * Builds a fresh settings object field by field. On any exception the catch returns null, so a
     * partly filled object is never handed on. Missing string keys come back
     * from optString as empty strings.
     */
    private static MobileAspectSettings parseMobileAspectSettings(String config) {
        MobileAspectSettings mobileAspectSettings = null;
        try {
            mobileAspectSettings = new MobileAspectSettings();
            JSONObject mobileAspectJson = new JSONObject(config);
            //序列化---常规配置
            mobileAspectSettings.enableMobileAspect = mobileAspectJson.optString("enableMobileAspect");
            mobileAspectSettings.switchVersion = mobileAspectJson.optString("switchVersion");
            mobileAspectSettings.logLevel = mobileAspectJson.optString("logLevel");
            mobileAspectSettings.systemVersion = mobileAspectJson.optString("systemVersion");
            mobileAspectSettings.sample = mobileAspectJson.optString("sample", "");
            mobileAspectSettings.metricID = mobileAspectJson.optString("metricID");
            mobileAspectSettings.refreshCfg = mobileAspectJson.optBoolean("refreshCfg", true);

            //序列化--aopControl配置
            MobileAspectCtlExt mobileAspectCtl = new MobileAspectCtlExt();
            // Without a mobileAspectCtl block every control field keeps its Java default of false
            // or 0. The string defaults below apply only when the block is present but omits a
            // key, e.g. immediateReport true and totalNumToReport -1.
            if (mobileAspectJson.has("mobileAspectCtl")) {
                JSONObject aopCtlObj = mobileAspectJson.getJSONObject("mobileAspectCtl");
                // Flags are read as strings and parsed with Boolean.parseBoolean, so only a
                // case-insensitive "true" sets them; a JSON boolean true works too because
                // optString turns it into the text "true".
                mobileAspectCtl.bundleChain = Boolean.parseBoolean(aopCtlObj.optString("bundleChain", "false"));
                mobileAspectCtl.invokeChain = Boolean.parseBoolean(aopCtlObj.optString("invokeChain", "false"));
                mobileAspectCtl.immediateReport = Boolean.parseBoolean(aopCtlObj.optString("immediateReport", "true"));
                mobileAspectCtl.params = Boolean.parseBoolean(aopCtlObj.optString("params", "false"));
                mobileAspectCtl.expandParams = Boolean.parseBoolean(aopCtlObj.optString("expandParams", "false"));
                mobileAspectCtl.startParams = Boolean.parseBoolean(aopCtlObj.optString("startParams", "false"));
                mobileAspectCtl.responseData = Boolean.parseBoolean(aopCtlObj.optString("responseData", "false"));
                // Integer.parseInt throws on a non-numeric value such as "5%". The exception jumps
                // to the outer catch, so the whole parse returns null and the current settings stay.
                mobileAspectCtl.maSample = Integer.parseInt(aopCtlObj.optString("maSample", "0"));
                mobileAspectCtl.secSample = Integer.parseInt(aopCtlObj.optString("secSample", "0"));
                mobileAspectCtl.timeReport = Integer.parseInt(aopCtlObj.optString("timeReport", "0"));
                mobileAspectCtl.numberReport = Integer.parseInt(aopCtlObj.optString("numberReport", "0"));
                mobileAspectCtl.totalNumToReport = Integer.parseInt(aopCtlObj.optString("totalNumToReport", "-1"));
                mobileAspectCtl.checkFailedResponse = Boolean.parseBoolean(aopCtlObj.optString("uploadFailedResponse", "false"));
                mobileAspectCtl.fusedInterval = Integer.parseInt(aopCtlObj.optString("fusedInterval", "0"));
                mobileAspectCtl.fusedCount = Integer.parseInt(aopCtlObj.optString("fusedCount", "0"));
            }
            mobileAspectSettings.mobileAspectCtl = mobileAspectCtl;


            // Created empty before parsing, so a config without mobileAspectProxyList yields an
            // empty list rather than null.
            mobileAspectSettings.mobileAspectProxyList = new ArrayList<>();
            // 序列化---proxy代理
            JSONArray proxiesJsonArray = mobileAspectJson
                    .optJSONArray("mobileAspectProxyList");
            if (proxiesJsonArray != null) {
                for (int i = 0; i < proxiesJsonArray.length(); i++) {
                    // getJSONObject throws when an element is not an object; that ends the loop
                    // through the outer catch, and the whole parse returns null.
                    JSONObject proxyJson = proxiesJsonArray.getJSONObject(i);
                    String method = proxyJson.optString("method");
                    // Each entry is dispatched by its method name to the matching EventRuleBuilder
                    // parser. The three name groups don't overlap, so an entry adds at most one
                    // proxy config, and an entry with an unknown method adds nothing.
                    if ("JSAPIAfterExecutedEvent".equals(method) || "JSAPIInterruptJsApiDispatchEvent".equals(method)) {
                        // parse js api proxy
                        JSAPIProxyCfg mobileAspectProxyCfg = EventRuleBuilder.processJSAPIProxyCfg(proxyJson);
                        mobileAspectSettings.mobileAspectProxyList.add(mobileAspectProxyCfg);
                    }
                    if ("RpcPostEvent".equals(method) || "RpcExceptionEvent".equals(method) || "RpcPreEvent".equals(method)) {
                        // parse rpc proxy
                        RPCProxyCfg mobileAspectProxyCfg = EventRuleBuilder.processRPCProxyCfg(proxyJson);
                        mobileAspectSettings.mobileAspectProxyList.add(mobileAspectProxyCfg);
                    }
                    if ("PageLifecycleEvent".equals(method)) {
                        // parse page proxy
                        PageProxyCfg mobileAspectProxyCfg = EventRuleBuilder.processPageProxyCfg(proxyJson);
                        mobileAspectSettings.mobileAspectProxyList.add(mobileAspectProxyCfg);
                    }
                }
            }
        } catch (Throwable e) {
            // 出错了
            mobileAspectSettings = null;
        }
        return mobileAspectSettings;
    }

    private static boolean setConfigString(String str) {
        //先判空
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        //与原值相同则直接返回
        if (str.equals(cacheConfigStr)) {
            return false;
        }
        // Stored before parsing and validation, so a string that fails the version check also
        // counts as seen: passing it again returns false at the equality test above without being
        // parsed again.
        cacheConfigStr = str;
        MobileAspectSettings settings = parseMobileAspectSettings(cacheConfigStr);
        boolean ret = checkConfigValid(settings);
        if (!ret) {
            return false;
        }
        // Only settings that passed checkConfigValid are published; a rejected parse leaves the
        // previous settings in place.
        mobileAspectSettings = settings;
        return true;
    }

    private static boolean checkConfigValid(MobileAspectSettings mobileAspectSettings) {
        if (mobileAspectSettings == null) {
            return false;
        }
        // The only validity rule is an exact, case-sensitive switchVersion of "v1"; "V1", "v2" or
        // a missing key, which parses as an empty string, are all rejected, and no other field is
        // checked.
        if ("v1".equals(mobileAspectSettings.switchVersion) == false) {
            return false;
        }
        return true;
    }

    private static boolean checkJsonArray(JSONArray array) {
        return array != null && array.length() > 0;
    }

}
