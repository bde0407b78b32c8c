// Stand-in for the InsightAR service's dynamic model of an event.
package com.netease.insightar.core.loader.model.response;

public class ModelInfo {
    private String name;
    private String modelId;
    private long size;
    private long updateTime;
    private String localPath;
    private boolean downloaded;
    private boolean update;

    public String getName() {
        return name;
    }

    public String getModelId() {
        return modelId;
    }

    public long getSize() {
        return size;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean hasUpdate() {
        return update;
    }
}
