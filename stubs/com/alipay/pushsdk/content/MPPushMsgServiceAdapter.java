// Stand-in for the push SDK's message service base: an Android service whose hooks the SDK calls
// with tokens and messages. No push channel exists here, so the SDK never calls them; the service
// binds to nothing.
package com.alipay.pushsdk.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.rpc.net.ResultBean;

public abstract class MPPushMsgServiceAdapter extends Service {

    protected void onTokenReceive(String token) {
    }

    protected void onChannelTokenReceive(String token, PushOsType pushType) {
    }

    protected void onChannelTokenReport(ResultBean result) {
    }

    protected boolean onMessageReceive(MPPushMsg msg) {
        return false;
    }

    protected boolean onChannelMessageClick(MPPushMsg msg) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
