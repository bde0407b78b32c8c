/*
 * Sample config for privacy reporting, adding nothing but its PRIVACY mode.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class PrivacySampleConfig extends LogSampleConfig {
    @Override
    public MODE getSampleMode() {
        return MODE.PRIVACY;
    }
}
