// Stand-in for the mPaaS multimedia SDK's image upload callback.
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import android.graphics.drawable.Drawable;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;

public interface APImageUploadCallback {
    void onProcess(APMultimediaTaskModel task, int progress);

    void onStartUpload(APMultimediaTaskModel task);

    void onCompressSucc(Drawable drawable);

    void onSuccess(APImageUploadRsp rsp);

    void onError(APImageUploadRsp rsp, Exception e);
}
