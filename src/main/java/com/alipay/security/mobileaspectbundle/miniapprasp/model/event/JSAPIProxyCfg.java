/*
 * JSAPI proxy configuration built by EventRuleBuilder.processJSAPIProxyCfg, holding JSAPIRule
 * entries and a logSample that defaults to 1000.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule.JSAPIRule;

import java.util.List;

public class JSAPIProxyCfg extends MobileAspectProxyCfg {

    /**
     * getType returns this name, so callers can tell this config apart from the other proxy config
     * subclasses.
     */
    public final static String TYPE = "JSAPIProxyCfg";

    //JSAPI执行后所触发的逻辑交互
    public static final String JSAPIAfterExecutedEvent = "JSAPIAfterExecutedEvent";

    public static final String JSAPIInterruptJsApiDispatchEvent = "JSAPIInterruptJsApiDispatchEvent";

    public int logSample;

    public List<JSAPIRule> rules;

    @Override
    public String getType() {
        return TYPE;
    }

}
