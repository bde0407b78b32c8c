// Stand-in for the mPaaS beehive photo service's edit callback.
package com.alipay.mobile.beehive.service;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface PhotoEditListener {
    void onEditCanceled(PhotoInfo photo);

    void onPhotoEdited(PhotoInfo photo, Bundle extras, Bitmap bitmap);
}
