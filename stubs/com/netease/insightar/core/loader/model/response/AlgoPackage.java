// Stand-in for the InsightAR service's algorithm package.
package com.netease.insightar.core.loader.model.response;

public class AlgoPackage {
    private String name;
    private String url;
    private String localPath;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }
}
