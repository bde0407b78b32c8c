/*
 * One hooked point: the class and proxy name it covers, its own sampling settings and its rules.
 */
package com.ant.mobile.aspect.runtime.model.config;

import java.util.List;

public class PointCfg {
    public String className;
    public String proxyName;
    public String strategyId;
    public SingleSampleConfig sampleConfig;
    public List<Rule> rules;
}
