// Stand-in for the DingTalk share SDK's API: hands the callback intent to the app's handler.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

public interface IDDShareApi {
    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
