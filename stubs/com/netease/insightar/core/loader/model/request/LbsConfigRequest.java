// Stand-in for the InsightAR SDK's location settings request body.
package com.netease.insightar.core.loader.model.request;

public class LbsConfigRequest {
    private final String bundleId;
    private final String appName;
    private final String version;

    public LbsConfigRequest(String bundleId, String appName, String version) {
        this.bundleId = bundleId;
        this.appName = appName;
        this.version = version;
    }
}
