/*
 * Builds, per proxy name, the list of interceptors that the runtime invokes, from an
 * AntMobileAspectConfig passed to init. Each proxy entry with sampling config gets an
 * invocation-data interceptor, and each rule becomes an action interceptor whose flags depend on
 * the rule mode. Privacy settings add interceptors for the permission-result callbacks and for
 * every permission proxy not already covered. Registration also resets the per-proxy counter in
 * LoggerManager.totalNumTable and records the strategy id. Proxies listed in unRegister go into a
 * separate set queried through isUnRegister; they are not removed from the interceptor map.
 */
package com.ant.mobile.aspect.runtime.manager;

import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.imps.interceptor.InvokeActionMAInterceptor;
import com.ant.mobile.aspect.runtime.imps.interceptor.InvokeDataMAInterceptor;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.MAInterceptor;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.manager.privacy.PermissionManager;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.AopMode;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.config.PointCfg;
import com.ant.mobile.aspect.runtime.model.config.PrivacyConfig;
import com.ant.mobile.aspect.runtime.model.config.Rule;
import com.ant.mobile.aspect.runtime.util.SampleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AopInterceptorManager {
    private static AopInterceptorManager instance;
    /**
     * Per proxy name, the interceptors in registration order; each list is a plain ArrayList
     * created by register.
     */
    private static ConcurrentHashMap</*proxyName*/String, ArrayList<MAInterceptor>> aopInterceptors;
    /**
     * Used as a set: only keys are read, and every stored value is an empty string.
     */
    private static ConcurrentHashMap</*proxyName*/String, String> disableProxys;
    private static ArrayList<MAInterceptor> globalAopInterceptors;

    private AopInterceptorManager() {
        aopInterceptors = new ConcurrentHashMap<>();
        disableProxys = new ConcurrentHashMap<>();
        globalAopInterceptors = new ArrayList<>();
    }

    public static AopInterceptorManager getInstance() {
        if (instance == null) {
            instance = new AopInterceptorManager();
        }
        return instance;
    }

    /**
     * Call once before interception starts. A second call appends duplicates to the existing lists
     * and adds another global interceptor, since register never checks for an interceptor already
     * present.
     */
    public void init(AntMobileAspectConfig cfgMode) {
        AopInterceptorManager aopInterceptorManager = getInstance();
        // Privacy proxies that already received a sampling interceptor in the proxy loop, so the
        // privacy-invoke step below does not add a second one.
        List<String> hasRegisterProxyNameList = new ArrayList<>();
        List<PointCfg> list = cfgMode.proxyList;
        if (list != null) {
            for (PointCfg cfg : list) {
                if (cfg == null || TextUtils.isEmpty(cfg.proxyName)) {
                    continue;
                }
                if (cfg.sampleConfig != null) {
                    LoggerManager.getInstance().totalNumTable.put(cfg.proxyName, new AtomicInteger(0));
                }
                // needRecord follows this proxy's preformance flag and is reused for its rule
                // interceptors; without sampling config it stays false.
                boolean needRecord = false;
                if (cfg.sampleConfig != null) {
                    LogSampleConfig logSampleConfig = cfg.sampleConfig;
                    if (logSampleConfig.preformance == 1) {
                        needRecord = true;
                    }
                    aopInterceptorManager.register(cfg.proxyName, new InvokeDataMAInterceptor(cfg.sampleConfig, needRecord));//record proxy invoke count
                    if (PermissionManager.getInstance().isPrivacyProxy(cfg.proxyName)) {
                        hasRegisterProxyNameList.add(cfg.proxyName);
                    }
                }

                List<Rule> ruleList = cfg.rules;
                if (ruleList != null) {
                    // The modes are tested independently, so a rule matching none of the three
                    // registers nothing. After needRecord, the two booleans are false,false for
                    // INTERCEPTOR, true,false for REJECT and false,true for TRY_CATCH.
                    for (Rule rule : cfg.rules) {
                        if (rule.mode == AopMode.INTERCEPTOR.value) {
                            aopInterceptorManager.register(cfg.proxyName,
                                    new InvokeActionMAInterceptor(cfg.proxyName, rule, cfg.strategyId, needRecord, false, false, cfg.sampleConfig), cfg.strategyId);
                        }
                        if (rule.mode == AopMode.REJECT.value) {
                            aopInterceptorManager.register(cfg.proxyName,
                                    new InvokeActionMAInterceptor(cfg.proxyName, rule, cfg.strategyId, needRecord, true, false, cfg.sampleConfig), cfg.strategyId);
                        }
                        if (rule.mode == AopMode.TRY_CATCH.value) {
                            aopInterceptorManager.register(cfg.proxyName,
                                    new InvokeActionMAInterceptor(cfg.proxyName, rule, cfg.strategyId, needRecord, false, true, cfg.sampleConfig), cfg.strategyId);
                        }
                    }
                }
            }
        }


        // The global interceptor is timed only when globalConfig exists and its preformance is 1.
        boolean needRecordGlobal = false;
        if (cfgMode.globalConfig != null && cfgMode.globalConfig.preformance == 1) {
            needRecordGlobal = true;
        }

        PrivacyConfig privacyConfig = cfgMode.privacyConfig;
        if (privacyConfig != null) {
            //注册权限申请回调的Activity 、Fragment
            LogSampleConfig sampleConfig = privacyConfig.privacyAuthorization;
            if (sampleConfig != null) {
                // SampleUtil.check decides from enableSample whether authorization callbacks are
                // sampled. If it does not pass, neither callback proxy is registered and the
                // runtime flag keeps its previous value.
                if (SampleUtil.check(sampleConfig.enableSample)) {
                    AntMobileAspectRuntime.privacyAuthorizationEnableTmp = true;
                    boolean privacyAuthorizationNeedRecord = false;
                    if (privacyConfig.privacyAuthorization.preformance == 1) {
                        privacyAuthorizationNeedRecord = true;
                    }
                    aopInterceptorManager.register("android_app_Activity_onRequestPermissionsResult_proxy", new InvokeDataMAInterceptor(sampleConfig, privacyAuthorizationNeedRecord));
                    aopInterceptorManager.register("android_app_Fragment_onRequestPermissionsResult_proxy", new InvokeDataMAInterceptor(sampleConfig, privacyAuthorizationNeedRecord));
                }
            }
            sampleConfig = privacyConfig.privacyInvoke;
            if (sampleConfig != null) {
                if (SampleUtil.check(sampleConfig.enableSample)) {
                    AntMobileAspectRuntime.privacyInvokeEnableTmp = true;

                    boolean needRecordPrivacyInvoke = false;
                    if (privacyConfig.privacyInvoke.preformance == 1) {
                        needRecordPrivacyInvoke = true;
                    }
                    // A single instance is registered under every permission proxy name that
                    // passes the filter below.
                    InvokeDataMAInterceptor interceptor = new InvokeDataMAInterceptor(sampleConfig, needRecordPrivacyInvoke);
                    HashMap<String, String> privacyProxyList = PermissionManager.getInstance().getPermissionMap();
                    if (privacyProxyList != null) {
                        Iterator<String> iterator = privacyProxyList.keySet().iterator();
                        while (iterator.hasNext()) {
                            String permission = iterator.next();
                            // Keys of the permission map serve as proxy names; names registered in
                            // the proxy loop are skipped.
                            if (!hasRegisterProxyNameList.contains(permission)) {
                                aopInterceptorManager.register(permission, interceptor);
                            }
                        }
                    }
                }
            }
        }
        // The GLOBAL counter is reset whether or not globalConfig is present.
        LoggerManager.getInstance().totalNumTable.put("GLOBAL", new AtomicInteger(0));
        globalAopInterceptors.add(new InvokeDataMAInterceptor(cfgMode.globalConfig, needRecordGlobal));

        List<String> unRegisterList = cfgMode.unRegister;
        // Applied after all registration; unRegister only marks names and leaves their
        // interceptors in place.
        if (unRegisterList != null && unRegisterList.size() != 0) {
            for (String proxy : unRegisterList) {
                unRegister(proxy);
            }
        }
    }

    /**
     * The constructor creates disableProxys, so after getInstance has run this returns whether the
     * name was marked.
     */
    public boolean isUnRegister(String proxy) {
        if (disableProxys != null) {
            return disableProxys.containsKey(proxy);
        }
        return false;
    }

    /**
     * 注册interceptor，strategyId 为空
     *
     * @param methodId
     * @param mainInterceptor
     */
    public void register(String methodId, MAInterceptor mainInterceptor) {
        register(methodId, mainInterceptor, "");
    }

    /**
     * Uses the same guard as register: nothing is marked while AntMobileAspectRuntime.enable is
     * true.
     */
    public void unRegister(String proxy) {
        if (AntMobileAspectRuntime.enable) {
            return;
        }
        if (disableProxys != null) {
            disableProxys.put(proxy, "");
        }
    }

    /**
     * Does nothing while AntMobileAspectRuntime.enable is true. Otherwise it appends to the list
     * for methodId, creating the list on first use. It also resets that name's counter to zero and
     * overwrites its strategy id, so the last registration wins: registering with "s1" and then
     * through the two-argument overload leaves "".
     */
    public void register(String methodId, MAInterceptor interceptor, String strategyId) {
        if (AntMobileAspectRuntime.enable) {
            return;
        }
        if (aopInterceptors.get(methodId) == null) {
            aopInterceptors.put(methodId, new ArrayList <MAInterceptor> ());
        }
        if (aopInterceptors.get(methodId) != null) {
            aopInterceptors.get(methodId).add(interceptor);
            LoggerManager.getInstance().totalNumTable.put(methodId, new AtomicInteger(0));
            LoggerManager.getInstance().strategyMap.put(methodId, strategyId);
        }
    }

    /**
     * Returns the live list, or null for a name that was never registered.
     */
    public ArrayList<MAInterceptor> getAopInterceptor(String methodId) {
        return aopInterceptors.get(methodId);
    }

    /**
     * Returns the live list, which holds one global data interceptor per init call.
     */
    public ArrayList<MAInterceptor> getGlobalAopInterceptors() {
        return globalAopInterceptors;
    }

}
