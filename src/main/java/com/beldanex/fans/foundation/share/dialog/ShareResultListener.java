/*
 * Bridges ShareView events back to IdCardShareDialog. On a channel tap it builds an Observable
 * from ShareImageSubscriber, which renders the card to bytes, and delivers those bytes with the
 * channel id to ShareImageConsumer. It also logs SHARE_SUCCESS for the dialog's model. Failures
 * are forwarded to the dialog's own callback.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.annotation.SuppressLint;

import androidx.activity.result.ActivityResultLauncher;

import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.foundation.logger.ShareSpmLogger;

import io.reactivex.Observable;

import kf.a_2;

import share.FeatureSwitch;

/**
 * 分享回调处理
 */
public class ShareResultListener extends FeatureSwitch {


    /**
     * Provides cardLayout, shareContent, shareView and callback to both the subscriber and the
     * consumer.
     */
    public final IdCardShareDialog dialog;
    public final ActivityResultLauncher<String> launcher;

    public ShareResultListener(IdCardShareDialog dialog, ActivityResultLauncher<String> launcher) {
        this.dialog = dialog;
        this.launcher = launcher;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onComplete(int channelId) {

        // The card is drawn on the main thread, as views must be.
        Observable.create(new ShareImageSubscriber(this))
                .I(a_2.a())
                .B(a_2.a())
                .E(new ShareImageConsumer(this, channelId), throwable -> onException(channelId, new ShareException()));

        // Logged in onComplete for every channel, independent of what the consumer later does.
        ShareSpmLogger.logActivityState(dialog.shareModel.activityId, dialog.shareModel.activityName, dialog.shareModel.activityType, dialog.shareModel.activityScene, dialog.shareModel.shareTitle, dialog.shareModel.coverUrl, dialog.shareModel.shareUrl,
                ShareSpmLogger.ShareActivityState.SHARE_SUCCESS);
    }

    @Override
    public void onException(int channelId, ShareException exception) {
        // dialog.callback is non-null here because initView installs this listener only when it is
        // set.
        dialog.callback.onException(channelId, exception);
    }
}
