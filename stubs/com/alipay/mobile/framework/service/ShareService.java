// Stand-in for the mPaaS share service. No share SDK or channel app is linked in this build:
// channel keys are only kept, and every share is reported to the listener as cancelled (1001).
package com.alipay.mobile.framework.service;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;

public class ShareService {

    public interface ShareActionListener {
        void onComplete(int channel);

        void onException(int channel, ShareException e);
    }

    private String appName;
    private ShareActionListener listener;

    public void setAppName(String appName) { this.appName = appName; }
    public void initWeiBo(String appId, String appSecret, String redirectUrl) { }
    public void initAlipayContact(String appId) { }
    public void initWeixin(String appId, String appSecret) { }
    public void initQQ(String appId) { }
    public void initDingDing(String appId) { }

    public void setShareActionListener(ShareActionListener listener) {
        this.listener = listener;
    }

    public void silentShare(ShareContent content, int channel, String appName) {
        if (listener != null) {
            listener.onException(channel, new ShareException(1001));
        }
    }
}
