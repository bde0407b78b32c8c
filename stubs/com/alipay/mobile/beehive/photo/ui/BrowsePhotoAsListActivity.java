// Stand-in for the mPaaS beehive list browser screen: no list browser here, so it closes at once.
package com.alipay.mobile.beehive.photo.ui;

import android.app.Activity;
import android.os.Bundle;

public class BrowsePhotoAsListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
