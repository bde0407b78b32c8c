/*
 * Shows the V1 standard share dialog, which ShareFactory returns for the "standard" style. The
 * constructor stores context, model and listener in inherited fields. toShare builds a new dialog
 * per call with a fixed page name and tag. It wraps the caller's listener, then passes the model,
 * content and wrapper to the dialog and shows it. Each share result goes to the caller's listener
 * first, if one was given, and then dismisses the dialog.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.foundation.share.dialog.StandardV1ShareDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class FansStandardV1ShareManager extends ShareManager {

    public FansStandardV1ShareManager(Context context, ShareModel shareModel, Listener listener) {
        this.context = context;
        this.shareModel = shareModel;
        this.listener = listener;
    }

    @Override
    public void toShare(ShareContent shareeContent, ShareListener shareListener) {
        StandardV1ShareDialog dialog = new FansDialog.FansDialogBuilder<StandardV1ShareDialog>(StandardV1ShareDialog.class, context)
                .setPageName("ShareAPP")
                .setTag("ShareAPP")
                .build();

        // The wrapper captures the dialog, so it has to be created after build. Failures and
        // successes take the same path: forward, then dismiss.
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

        // The wrapper is attached before show so that a result raised while the dialog is open
        // reaches it.
        dialog.setShareModel(shareModel)
                .setShareContent(shareeContent)
                .setShareListener(sListener);

        if (dialog != null) {
            dialog.show();
        }
    }
}
