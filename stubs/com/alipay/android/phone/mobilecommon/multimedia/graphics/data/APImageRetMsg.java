// Stand-in for the mPaaS multimedia SDK's result message of an image task: a code and its text.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageRetMsg {
    private final int code;
    private final String msg;

    public APImageRetMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
