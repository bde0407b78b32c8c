// Stand-in for the mPaaS beehive photo service's PhotoInfo: one photo, by its path or URL, with its
// size in bytes and pixels, whether it is selected, and the caller's extra info.
package com.alipay.mobile.beehive.service;

import java.util.Map;

public class PhotoInfo {
    private final String photoPath;
    private long photoSize;
    private int photoWidth;
    private int photoHeight;
    private boolean selected;
    public Map<String, Object> extraInfo;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public long getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(long photoSize) {
        this.photoSize = photoSize;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
