/*
 * Root of the aspect configuration: version, sampling and privacy settings, on/off switches, the
 * list of hooked points and the abnormal-call rules. PermissionManager.init reads only
 * privacyConfig from it.
 */
package com.ant.mobile.aspect.runtime.model.config;

import com.ant.mobile.aspect.runtime.model.config.serializer.ParseStrategy;

import java.util.List;

public class AntMobileAspectConfig {
    public String configVersion;
    public ParseStrategy parseStrategy;
    public GlobalSampleConfig globalConfig;
    public PrivacyConfig privacyConfig;
    /*
     *Loop check switch
     */
    public int enableLoopCheck = 1;
    public int enable;
    public int monitorEnable;
    public int enableSample;
    public int enableCustomIntp;
    /*switch to turn on custom techniques*/
    public int enableCustom;
    /* disabled metric list names */
    public List<String> unRegister;
    public List<PointCfg> proxyList;
    /*Configuration of detection rules for exception hooks*/
    public AbnormalConfig abnormalConfig;
}
