// Stand-in for the mPaaS beehive photo service's select callback.
package com.alipay.mobile.beehive.service;

import android.os.Bundle;

import java.util.List;

public interface PhotoSelectListener {
    void onPhotoSelected(List<PhotoInfo> photos, Bundle extras);

    void onSelectCanceled();
}
