// Stand-in for the mPaaS beehive photo item: a photo in a browse list.
package com.alipay.mobile.beehive.photo.data;

import com.alipay.mobile.beehive.service.PhotoInfo;

public class PhotoItem {
    private final PhotoInfo info;

    public PhotoItem(PhotoInfo info) {
        this.info = info;
    }

    public String getPhotoPath() {
        return info.getPhotoPath();
    }
}
