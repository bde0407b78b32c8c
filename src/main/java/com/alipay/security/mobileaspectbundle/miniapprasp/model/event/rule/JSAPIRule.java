/*
 * Match criteria for one JSAPI rule, filled by processJSAPIProxyCfg; any field absent from the
 * JSON stays null.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule;

public class JSAPIRule extends Rule {

    /**
     * jsapi 名
     */
    public EventInnerRule jsapiName;

    public EventInnerRule url;

    /**
     * 上层小程序的 host
     */
    public EventInnerRule host;

    /**
     * 上层小程序的 应用名
     */
    public EventInnerRule appId;

    /**
     * 补桩信息
     */
    public EventInnerRule expandParams;

    /**
     * Like expandParams, startParams and params are stub-rule containers whose children are in
     * stubRules.
     */
    public EventInnerRule startParams;

    public EventInnerRule params;

}
