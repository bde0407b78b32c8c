/*
 * Page lifecycle proxy configuration built by processPageProxyCfg, holding PageRule entries
 * numbered from 1 and a logSample that defaults to 1000.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule.PageRule;

import java.util.List;

/**
 * pageLife 生命周期代理配置
 */
public class PageProxyCfg extends MobileAspectProxyCfg {

    public final static String TYPE = "PageProxyCfg";

    public static final String PageLifecycleEvent = "PageLifecycleEvent";
    public int logSample;

    public List<PageRule> rules;

    @Override
    public String getType() {
        return TYPE;
    }

}
