// Stand-in for the mPaaS multimedia SDK's image upload options: quality, public domain, extra headers.
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import android.os.Bundle;

public class APImageUploadOption {
    public enum QUALITITY { LOW, MIDDLE, HIGH, ORIGINAL, DEFAULT, WEBP }

    public boolean setPublic;
    public boolean sendExtras;
    private QUALITITY qua = QUALITITY.DEFAULT;
    private Bundle bundle;

    public void setQua(QUALITITY qua) {
        this.qua = qua;
    }

    public QUALITITY getQua() {
        return qua;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
