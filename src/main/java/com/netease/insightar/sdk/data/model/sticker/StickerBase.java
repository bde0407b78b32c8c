package com.netease.insightar.sdk.data.model.sticker;

import com.netease.insightar.core.loader.model.response.ModelInfo;

import java.util.List;

/**
 * The InsightAR SDK's sticker (event) record: its id, size, name, preview images, author and the path
 * of its unpacked resource. The cloud client names the same fields as an event's.
 */
public class StickerBase {
    private String stickerId;
    private long fileSize;
    private long updateTime;
    private String localPath;
    private String name;
    private boolean upToDate;
    private String curVersion;
    private String funcDescription;
    private List<String> imgUrl;
    private List<String> cloudRecoImgUrl;
    private int orientation;
    private List<ModelInfo> models;
    private String sceneConfig;
    private Author author;

    /** The sticker's maker, shown as an avatar beside the strip and in the author dialog. */
    public static class Author {
        private String name;
        private String description;
        private String avatarUrl;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }

    public StickerBase() {
    }

    public StickerBase(String stickerId, String name) {
        this.stickerId = stickerId;
        this.name = name;
    }

    public String getStickerId() {
        return stickerId;
    }

    /** The cloud client's name for the sticker id. */
    public String getEventId() {
        return stickerId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getEventSize() {
        return fileSize;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalResourcePath() {
        return getLocalPath();
    }

    public void setLocalResourcePath(String localResourcePath) {
        setLocalPath(localResourcePath);
    }

    public String getEventName() {
        return name;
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

    /** The first preview image, or null when the sticker has none. */
    public String getIconUrl() {
        return imgUrl == null || imgUrl.isEmpty() ? null : imgUrl.get(0);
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

    public Author getAuthor() {
        return author;
    }
}
