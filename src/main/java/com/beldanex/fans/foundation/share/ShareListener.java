/*
 * Base ShareActionListener with empty callbacks; share managers subclass it, call super, then
 * forward results.
 */
package com.beldanex.fans.foundation.share;

import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.service.ShareService;

public class ShareListener implements ShareService.ShareActionListener {
    private static final String TAG = "ShareListener";

    @Override
    public void onComplete(int i) {

    }

    @Override
    public void onException(int errCode, ShareException e) {

    }


}
