package com.beldanex.fans.uicontroller.share;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

/**
 * Use to recive the callback from Dingding client when sharing.
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    private IDDShareApi mIDDShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from creating the API or handling the intent is printed and the
            // activity is closed.
            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, "DINGTALK_APP_ID",
                    false);
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Every response closes this activity; the error code and message are read but not acted on.
     */
    @Override
    public void onResp(BaseResp resp) {
        int errorCode = resp.mErrCode;
        String errStr = resp.mErrStr;
        finish();
    }
}
