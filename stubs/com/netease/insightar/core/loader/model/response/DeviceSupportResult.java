// Stand-in for the InsightAR service's device support answer.
package com.netease.insightar.core.loader.model.response;

public class DeviceSupportResult {
    private boolean supported;

    public boolean isSupported() {
        return supported;
    }
}
