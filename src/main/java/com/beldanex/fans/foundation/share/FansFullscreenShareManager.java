/*
 * Shows the fullscreen share dialog for one share action and closes it when the share finishes.
 * The constructor only stores context, model and listener in inherited fields. Each toShare call
 * builds a new dialog with a fixed page name and tag. It wraps the caller's ShareListener so that
 * results reach the caller before the dialog is dismissed, then passes the model, content and
 * wrapper to the dialog and shows it.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.foundation.share.dialog.FullscreenShareDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class FansFullscreenShareManager extends ShareManager {
    public FansFullscreenShareManager(Context context, ShareModel shareModel, Listener listener) {
        this.context = context;
        this.shareModel = shareModel;
        this.listener = listener;
    }

    @Override
    public void toShare(ShareContent shareContent, ShareListener shareListener) {
        FullscreenShareDialog dialog = new FansDialog.FansDialogBuilder<FullscreenShareDialog>(FullscreenShareDialog.class, context)
                .setPageName("ShareAPP")
                .setTag("ShareAPP")
                .build();

        // The wrapper is declared after the dialog so it can capture it. A null caller listener is
        // skipped, but the dialog is still dismissed on success and on failure.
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
            public void onException(int i, ShareException e) {
                super.onException(i, e);
                if (shareListener != null) {
                    shareListener.onException(i, e);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        // The listener is attached before show, so the wrapper is in place by the time the dialog
        // is visible.
        dialog.setShareModel(shareModel)
                .setShareContent(shareContent)
                .setShareListener(sListener);

        if (dialog != null) {
            dialog.show();
        }

    }
}
