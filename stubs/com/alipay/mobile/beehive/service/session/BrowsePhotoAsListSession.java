// Stand-in for the mPaaS beehive list-browse session: the photos shown and who hears about them.
package com.alipay.mobile.beehive.service.session;

import com.alipay.mobile.beehive.service.BrowsePhotoAsListListener;
import com.alipay.mobile.beehive.service.PhotoInfo;

import java.util.List;

public class BrowsePhotoAsListSession {
    public final List<PhotoInfo> photos;
    public final BrowsePhotoAsListListener listener;

    public BrowsePhotoAsListSession(List<PhotoInfo> photos, BrowsePhotoAsListListener listener) {
        this.photos = photos;
        this.listener = listener;
    }
}
