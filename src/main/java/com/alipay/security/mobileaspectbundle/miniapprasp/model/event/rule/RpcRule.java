/*
 * RPC matchers set by processRPCProxyCfg; each stays null when absent.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule;

public class RpcRule extends Rule{

    public EventInnerRule appId;

    public EventInnerRule operationType;

}
