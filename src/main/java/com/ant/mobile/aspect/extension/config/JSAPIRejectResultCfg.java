/*
 * One reject-result rule: when proxyName and ruleID both match, getJSAPIRejectResult applies ret
 * to the JSAPI result.
 */
package com.ant.mobile.aspect.extension.config;

import com.ant.mobile.aspect.runtime.model.config.Action;

public class JSAPIRejectResultCfg {
    public String proxyName;       // js api proxy name
    public String ruleID;          // 规则 id
    public Action.ActionValueConfig ret; // 返回数据动作
}
