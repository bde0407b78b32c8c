// Stand-in for the mPaaS beehive photo service as the framework registers it by interface.
package com.alipay.mobile.beehive.service;

import android.os.Bundle;

import com.alipay.mobile.framework.app.MicroApplication;

public interface PhotoService {
    void selectPhoto(MicroApplication app, Bundle extras, PhotoSelectListener listener);

    void editPhoto(MicroApplication app, PhotoInfo photo, Bundle extras, PhotoEditListener listener);
}
