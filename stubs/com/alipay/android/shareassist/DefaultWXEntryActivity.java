// Stand-in for the Alipay share-assist SDK's WeChat entry activity: WeChat's answer to a share or
// login request arrives here; without the WeChat SDK there is nothing to relay, so the screen closes.
package com.alipay.android.shareassist;

import android.app.Activity;
import android.os.Bundle;

public class DefaultWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
