// Stand-in for the cloud-game SDK's monitor event kinds.
package com.alibaba.cloudgame.base.analytics.model;

public enum CGMonitorType {
    BUSINESS_MONITOR("business"),
    PERFORMANCE_MONITOR("performance");

    private final String desc;

    CGMonitorType(String desc) {
        this.desc = desc;
    }

    public static String getMonitorTypeKey() {
        return "monitorType";
    }

    public String getDesc() {
        return desc;
    }
}
