/*
 * Shared sampling and reporting settings; each subclass names its scope through getSampleMode.
 */
package com.ant.mobile.aspect.runtime.model.config;

import java.util.List;

public abstract class LogSampleConfig {
    /**
     * PermissionManager passes this to SampleUtil.check before reporting anything.
     */
    public int enableSample;
    public int sample;
    //blacklist
    public List<FilterConfig> blackList;
    public List<FilterConfig> whiteList;
    //Performance data
    public int preformance;
    public int contentFlag;
    public int immediateReport;
    /**
     * Scheduled reporting
     */
    public int timeReport;
    /**
     * Scheduled number of reporting, 300 by default
     */
    public int numberReport = 300;
    public int totalNumReport;

    /**
     * Permission reporting period in hours, 0 means not reported
     */
    public int permissionTimeReport;

    public abstract MODE getSampleMode();

    public static enum MODE {
        GLOBAL, SINGLE, PRIVACY
    }

}
