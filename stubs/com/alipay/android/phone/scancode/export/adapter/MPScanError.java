// Stand-in for the mPaaS scan SDK's scan error: a code and a message.
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanError {
    public static final int CAMERA_UNAVAILABLE = 1;

    private final int code;
    private final String msg;

    public MPScanError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "MPScanError{code=" + code + ", msg=" + msg + "}";
    }
}
