// Stand-in for the DingTalk share SDK's request message.
package com.android.dingtalk.share.ddsharemodule.message;

public class BaseReq {
}
