/*
 * Handles the broadcasts from notifications built by MessagePushService: a tap reports the message
 * as opened and routes its URL, and a dismissal reports it as ignored. Any other action does
 * nothing.
 */
package com.beldanex.fans.foundation.messagepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.data.MPPushMsg;
import com.mpaas.mps.adapter.api.MPPush;

public class SelfBuildNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MPPushMsg message = intent.getParcelableExtra(Util.MESSAGE_KEY);
        String action = intent.getAction();
        if (Util.ACTION_CLICK_MESSAGE.equals(action)) {
            MPPush.reportPushOpen(message);
            Util.handleMessageClick(message.getUrl());
        } else if (Util.ACTION_CANCEL_MESSAGE.equals(action)) {
            MPPush.reportPushIgnored(message);
        }
    }
}
