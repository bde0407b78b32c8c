// Stand-in for the InsightAR service's event (sticker) record.
package com.netease.insightar.core.loader.model.response;

import java.util.List;

public class StickerBase {
    private String eventId;
    private long eventSize;
    private long updateTime;
    private String localResourcePath;
    private String eventName;
    private boolean upToDate;
    private String curVersion;
    private String funcDescription;
    private List<String> imgUrl;
    private List<String> cloudRecoImgUrl;
    private int orientation;
    private List<ModelInfo> models;
    private String sceneConfig;

    public String getEventId() {
        return eventId;
    }

    public long getEventSize() {
        return eventSize;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getLocalResourcePath() {
        return localResourcePath;
    }

    public void setLocalResourcePath(String localResourcePath) {
        this.localResourcePath = localResourcePath;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public String getFuncDescription() {
        return funcDescription;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public List<String> getCloudRecoImgUrl() {
        return cloudRecoImgUrl;
    }

    public int getOrientation() {
        return orientation;
    }

    public List<ModelInfo> getModels() {
        return models;
    }

    public String getSceneConfig() {
        return sceneConfig;
    }
}
