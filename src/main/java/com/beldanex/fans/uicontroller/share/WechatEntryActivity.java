package com.beldanex.fans.uicontroller.share;

import com.alipay.android.shareassist.DefaultWXEntryActivity;

/**
 * this class uses for recevied the event from wechat
 */
public class WechatEntryActivity extends DefaultWXEntryActivity {
}
