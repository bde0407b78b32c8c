/*
 * Shows the homepage share dialog, the manager ShareFactory picks for the "homepage" style, and
 * ties its lifetime to the share result. The constructor copies context, model and listener into
 * inherited fields. toShare creates a dialog per call with fixed page name and tag, wraps the
 * caller's listener, and configures the dialog with the model, content and wrapper before showing
 * it. Every completion or exception is forwarded to the caller first and then dismisses the
 * dialog.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.foundation.share.dialog.HomepageShareDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class FansHomepageShareManager extends ShareManager {

    public FansHomepageShareManager(Context context, ShareModel shareModel, Listener listener) {
        this.context = context;
        this.shareModel = shareModel;
        this.listener = listener;
    }

    @Override
    public void toShare(ShareContent shareContent, ShareListener shareListener) {
        HomepageShareDialog dialog = new FansDialog.FansDialogBuilder<HomepageShareDialog>(HomepageShareDialog.class, context)
                .setPageName("ShareAPP")
                .setTag("ShareAPP")
                .build();

        // The base ShareListener callbacks are empty, so the super calls only keep the subclass in
        // line with it. The caller may pass null, in which case only dismissal happens.
        ShareListener sListener = new ShareListener() {
            @Override
            public void onComplete(int i) {
                super.onComplete(i);
                if (shareListener != null) {
                    shareListener.onComplete(i);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onException(int errCode, ShareException e) {
                super.onException(errCode, e);
                if (shareListener != null) {
                    shareListener.onException(errCode, e);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        dialog.setShareModel(shareModel)
                .setShareContent(shareContent)
                .setShareListener(sListener);

        if (dialog != null) {
            dialog.show();
        }

    }
}
