// Stand-in for the InsightAR service's answer whether a place lies in an event's area.
package com.netease.insightar.core.loader.model.response;

public class LbsCheckResult {
    private boolean inRange;

    public boolean isInRange() {
        return inRange;
    }
}
