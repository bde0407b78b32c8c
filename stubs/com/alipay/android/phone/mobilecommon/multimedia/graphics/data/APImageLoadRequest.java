// Stand-in for the mPaaS multimedia SDK's image load request: source path and size, where the
// image goes (displayer) and who hears about the download (callback).
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;

public class APImageLoadRequest {
    public String path;
    public int width;
    public int height;
    public APDisplayer displayer;
    public APImageDownLoadCallback callback;
    public boolean withImageDataInCallback;
    public CutScaleType cutScaleType;
    private int quality;

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }
}
