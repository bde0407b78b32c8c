/*
 * Shows the flaunt-style share dialog for a single share action. The constructor fills the
 * inherited context, model and listener fields. toShare builds a fresh dialog with a fixed page
 * name and tag, wraps the caller's ShareListener, gives the dialog the content and the wrapper,
 * then shows it. Unlike the other managers here, it never hands the ShareModel to its dialog.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.uiwidget.dialog.AppFlauntDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class FansFlauntShareManager extends ShareManager {

    public FansFlauntShareManager(Context context, ShareModel shareModel, Listener listener) {
        this.context = context;
        this.shareModel = shareModel;
        this.listener = listener;
    }

    @Override
    public void toShare(ShareContent shareContent, ShareListener shareListener) {
        AppFlauntDialog dialog = new FansDialog.FansDialogBuilder<AppFlauntDialog>(AppFlauntDialog.class, context)
                .setPageName("ShareAPP")
                .setTag("ShareAPP")
                .build();

        // On completion or exception the wrapper first runs the base callback, then forwards to
        // the caller's listener if there is one, then dismisses this dialog, so either outcome
        // closes it.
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

        dialog.setShareContent(shareContent)
                .setShareListener(sListener);

        if (dialog != null) {
            dialog.show();
        }

    }
}
