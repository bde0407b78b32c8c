// Stand-in for the mPaaS beehive photo item: a photo in a browse list.
package com.alipay.mobile.beehive.photo.data;

import com.alipay.mobile.beehive.service.PhotoInfo;

public class PhotoItem {
    private final PhotoInfo info;
    private int photoIndex;

    public PhotoItem(PhotoInfo info) {
        this.info = info;
    }

    public String getPhotoPath() {
        return info.getPhotoPath();
    }

    public boolean getSelected() {
        return info.isSelected();
    }

    public void setPhotoIndex(int photoIndex) {
        this.photoIndex = photoIndex;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }
}
