// Stand-in for the mPaaS beehive photo service's PhotoInfo: one photo, by its path or URL.
package com.alipay.mobile.beehive.service;

public class PhotoInfo {
    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
