// Stand-in for the mPaaS multimedia SDK's APImageUploadOption: how an image is to be uploaded
// (its quality level and whether it is public).
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

public class APImageUploadOption {

    public enum QUALITITY {
        LOW, MIDDLE, HIGH, ORIGINAL, DEFAULT, WEBP
    }

    public boolean setPublic;

    private QUALITITY qua = QUALITITY.DEFAULT;

    public void setQua(QUALITITY qua) {
        this.qua = qua;
    }

    public QUALITITY getQua() {
        return qua;
    }
}
