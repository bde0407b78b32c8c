// Stand-in for the mPaaS beehive list-browse callback.
package com.alipay.mobile.beehive.service;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface BrowsePhotoAsListListener {
    boolean onPhotoClick(Activity act, View view, List<PhotoInfo> photos, int index);

    boolean onPhotoLongClick(Activity act, View view, List<PhotoInfo> photos, int index);

    void onPhotoDelete(Activity act, List<PhotoInfo> photos, PhotoInfo photo);

    void onBrowseFinish(List<PhotoInfo> photos, List<PhotoInfo> selectedPhotos);
}
