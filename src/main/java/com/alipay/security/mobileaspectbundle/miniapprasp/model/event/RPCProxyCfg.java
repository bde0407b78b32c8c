/*
 * RPC proxy configuration built by processRPCProxyCfg; its RpcRule entries match on operationType
 * and appId, and logSample defaults to 1000.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule.RpcRule;

import java.util.List;

/**
 * RPC插桩配置
 */
public class RPCProxyCfg extends MobileAspectProxyCfg {

    public final static String TYPE = "RPCProxyCfg";

    /**
     * Event names for the points before an RPC, after it, and on its exception.
     */
    public final static String RpcPreEvent = "RpcPreEvent";
    public final static String RpcPostEvent = "RpcPostEvent";
    public final static String RpcExceptionEvent = "RpcExceptionEvent";

    public int logSample;

    public List<RpcRule> rules;

    @Override
    public String getType() {
        return TYPE;
    }

}
