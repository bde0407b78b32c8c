// Stand-in for the DingTalk share SDK's factory: its API handles DingTalk's callbacks as cancelled
// (no DingTalk client here).
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public final class DDShareApiFactory {

    private DDShareApiFactory() {
    }

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                // Answers user-cancel without reading the intent, while the DingTalk SDK decodes
                // the response carried in it.
                BaseResp resp = new BaseResp();
                resp.mErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.mErrStr = "cancelled";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
