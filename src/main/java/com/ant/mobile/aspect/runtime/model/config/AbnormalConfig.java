/*
 * Settings for detecting abnormal calls, with one StubConfig per check (leak, frequent access,
 * frequent request, not authorized, background) and a top-level sample value.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class AbnormalConfig {
    public StubConfig leak;
    public int sample;
    public StubConfig frequencyAccess;
    public StubConfig frequencyRequest;
    public StubConfig notAUTH;
    public StubConfig bg;

    /**
     * Per-check settings; duration and count together give a sampling window and the number of
     * accesses counted within it.
     */
    public static class StubConfig{
        public int sample;
        /*
         *Prolong check time (ms)
         */
        public int leakCheckDelayMillis;

        /*
         *Sampling statistics duration
         */
        public int duration;
        /*
         *Statistics the number of access times
         */
        public int count;
    }
}
