/*
 * Sampling settings for the whole runtime, adding a fusing threshold and interval; getSampleMode
 * reports GLOBAL.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class GlobalSampleConfig extends LogSampleConfig {
    /*
     *Fusing threshold
     */
    public int fusedCount;
    //Fusing interval
    public int fusedInterval;

    @Override
    public MODE getSampleMode() {
        return MODE.GLOBAL;
    }
}
