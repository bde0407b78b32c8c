/*
 * One black- or whitelist entry in LogSampleConfig, naming a stack and a proxy name.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class FilterConfig {
    public String stack;
    public String proxyName;
}
