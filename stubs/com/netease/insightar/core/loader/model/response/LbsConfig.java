// Stand-in for the InsightAR service's location settings of an app.
package com.netease.insightar.core.loader.model.response;

public class LbsConfig {
    private String config;

    public String getConfig() {
        return config;
    }
}
