/*
 * Plain holder for one parsed configuration, built from JSON by MobileAspectSetHandler and handed
 * out through getCurrentConfig.
 */
package com.ant.mobile.aspect.extension.config;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.MobileAspectProxyCfg;

import java.util.List;

/**
 * Most settings stay raw strings as found in the JSON, with missing keys stored as empty strings;
 * only refreshCfg is a boolean, defaulting to true when the key is absent.
 */
public class MobileAspectSettings {
    /**
     * 是否开启MobileAspect
     */
    public String enableMobileAspect;

    /**
     * 配置版本
     */
    public String switchVersion;

    /**
     * 日志级别
     */
    public String logLevel;

    /**
     * 系统版本号
     */
    public String systemVersion;

    /**
     * 抽样
     */
    public String sample;

    /**
     * 指标唯一编码
     */
    public String metricID;

    /**
     * 是否刷新配置，默认为true
     */
    public boolean refreshCfg;

    /**
     * 详细AOP控制
     */
    public MobileAspectCtlExt mobileAspectCtl;

    /**
     * MobileAspectProxy的个数不固定
     */
    public List<MobileAspectProxyCfg> mobileAspectProxyList;

    /**
     * js api 拒绝时结果值的返回配置
     */
    public List<JSAPIRejectResultCfg> jsapiRejectResultCfgList;
}
