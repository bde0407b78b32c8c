/*
 * Shared rule identity: ruleNum is the 1-based position and ruleID is an optional string.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule;

public abstract class Rule {
    /**
     * 规则编号
     */
    public int ruleNum;

    /**
     * RULEID
     */
    public String ruleID;
}
