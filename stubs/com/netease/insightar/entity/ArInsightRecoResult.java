// Stand-in for the InsightAR SDK's cloud recognition package summary.
package com.netease.insightar.entity;

public class ArInsightRecoResult {
    private long size;
    private long updateTime;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
