// Stand-in for the InsightAR service's cloud recognition package.
package com.netease.insightar.core.loader.model.response;

public class RecoPackage {
    private long size;
    private long updateTime;

    public long getSize() {
        return size;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
