package com.netease.insightar.sdk.data.model.sticker;

import android.text.TextUtils;

/**
 * The InsightAR SDK's sticker as the sticker screen lists it: the record plus its download and
 * resource state, whether it was ever chosen, and the cache entry that keeps both.
 */
public class StickerInfo extends StickerBase {
    public static final int DOWNLOAD_NONE = 0;
    public static final int DOWNLOAD_ERROR = 4;
    public static final int DOWNLOAD_DONE = 5;
    public static final int DOWNLOADING = 6;
    public static final int RESOURCE_READY = 3;

    private boolean enabled;
    private int downloadState = DOWNLOAD_NONE;
    private int resourceState;
    /** Set once the sticker was chosen; the strip shows a "new" mark until then. */
    private boolean selected;
    /** The cache value last handed out, to tell whether the entry is behind. */
    private String cachedValue;

    public StickerInfo() {
    }

    public StickerInfo(String stickerId, String name) {
        super(stickerId, name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setResourceState(int resourceState) {
        this.resourceState = resourceState;
    }

    public boolean isDownloading() {
        return downloadState == DOWNLOADING;
    }

    /** Unpacked (or current on the device) and its path known. */
    public boolean isResourceReady() {
        return (resourceState == RESOURCE_READY || isUpToDate()) && !TextUtils.isEmpty(getLocalPath());
    }

    public boolean isSelected() {
        return selected;
    }

    public void markSelected() {
        selected = true;
    }

    public String getCacheKey() {
        return "insight_sticker_" + getStickerId();
    }

    /** "1:path" once chosen, "0:path" before; handing it out makes the entry current. */
    public String getCacheValue() {
        cachedValue = currentCacheValue();
        return cachedValue;
    }

    public boolean needsCacheUpdate() {
        return !currentCacheValue().equals(cachedValue);
    }

    private String currentCacheValue() {
        return (selected ? "1:" : "0:") + (getLocalPath() == null ? "" : getLocalPath());
    }
}
