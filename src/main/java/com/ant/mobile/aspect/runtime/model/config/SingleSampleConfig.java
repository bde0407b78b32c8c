/*
 * Sample config for a single hooked point, held in PointCfg and reporting SINGLE mode.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class SingleSampleConfig extends LogSampleConfig {
    @Override
    public MODE getSampleMode() {
        return MODE.SINGLE;
    }
}
