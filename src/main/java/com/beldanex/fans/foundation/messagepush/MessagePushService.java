/*
 * Callback adapter for the push SDK. Token callbacks are forwarded to MessagePushManager, which
 * owns the binding state. Each incoming message is shown as a local notification whose tap and
 * dismiss actions are broadcast to SelfBuildNotificationReceiver. Taps on notifications shown by
 * the channel are reported as opened and then routed through Util.
 */
package com.beldanex.fans.foundation.messagepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alipay.pushsdk.content.MPPushMsgServiceAdapter;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.rpc.net.ResultBean;
import com.beldanex.fans.R;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.mpaas.mps.adapter.api.MPPush;

/**
 * 自定义推送处理类
 */
public class MessagePushService extends MPPushMsgServiceAdapter {

    private PushOsType channel = PushOsType.UNKNOWN;

    private String token;
    private String userId;

    private static final Logger logger = LogManager.getLogger(MessagePushService.class);

    /** 获取到Token */
    @Override
    protected void onTokenReceive(String token) {
        // Forwarded so that tokens and the user id are paired in one place, the singleton.
        MessagePushManager.getInstance().onTokenReceive(token);
    }

    /** 获取到通道Token */
    @Override
    protected void onChannelTokenReceive(String token, PushOsType pushType) {
        MessagePushManager.getInstance().onChannelTokenReceive(token, pushType);
    }

    /** 上报通道Token结果 */
    @Override
    protected void onChannelTokenReport(ResultBean result) {
        if (!result.success) {
            logger.error("onChannelTokenReport, FAIL: " + result.code);
        } else {
            logger.debug("onChannelTokenReport, success");
        }
    }

    /** 收到消息 */
    @Override
    protected boolean onMessageReceive(MPPushMsg msg) {
        logger.debug("onMessageReceive: " + msg.toString());

        // 接入方消息处理
        {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels only exist from Android O; the builder below uses the package name as the
            // channel id, which matches the channel Util creates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Util.createNotificationChannelIfNecessary(getBaseContext());
            }

            // Both PendingIntents use request code 0 but different actions, which keeps them
            // distinct; FLAG_IMMUTABLE meets the mutability flag newer Android versions require.
            Intent clickIntent = new Intent(this, SelfBuildNotificationReceiver.class);
            clickIntent.setAction(Util.ACTION_CLICK_MESSAGE);
            // The whole message travels as a Parcelable extra, which the receiver reads back under
            // the same key.
            clickIntent.putExtra(Util.MESSAGE_KEY, msg);
            PendingIntent clickPendingIntent =
                    PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Intent cancelIntent = new Intent(this, SelfBuildNotificationReceiver.class);
            cancelIntent.setAction(Util.ACTION_CANCEL_MESSAGE);
            cancelIntent.putExtra(Util.MESSAGE_KEY, msg);
            PendingIntent cancelPendingIntent =
                    PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification =
                    new NotificationCompat.Builder(this, getBaseContext().getPackageName())
                            .setContentTitle(msg.getTitle())
                            .setContentText(msg.getContent())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(clickPendingIntent)
                            .setDeleteIntent(cancelPendingIntent)
                            .setAutoCancel(true)
                            .build();

            // A fixed id of 1 means each new message replaces the previous notification instead of
            // adding another.
            notificationManager.notify(1, notification);
        }

        return true;
    }

    @Override
    protected boolean onChannelMessageClick(MPPushMsg msg) {
        logger.debug("onChannelMessageClick: " + msg.toString());

        // The open is reported before navigating, matching what the receiver does for self-built
        // notifications.
        MPPush.reportPushOpen(msg);

        // 接入方消息处理
        Util.handleMessageClick(msg.getUrl());

        return true;
    }
}
