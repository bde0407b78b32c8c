/*
 * Fields common to every proxy configuration, with each subclass naming itself through getType;
 * EventRuleBuilder fills only mode and method here.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event;

public abstract class MobileAspectProxyCfg {

    public String clazz;
    public String method;
    public String sign;
    public String mode;

    public String sample;

    public String event;

    public abstract String getType();

}
