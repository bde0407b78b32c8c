/*
 * Adds nothing of its own; all behaviour is inherited from DefaultWXEntryActivity.
 */
package com.beldanex.fans.wxapi;

import com.alipay.android.shareassist.DefaultWXEntryActivity;

public class WXEntryActivity extends DefaultWXEntryActivity {


}
