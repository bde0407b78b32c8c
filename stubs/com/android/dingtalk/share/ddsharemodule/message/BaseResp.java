// Stand-in for the DingTalk share SDK's response message: the error code and text of a share.
package com.android.dingtalk.share.ddsharemodule.message;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int mErrCode;
    public String mErrStr;
}
