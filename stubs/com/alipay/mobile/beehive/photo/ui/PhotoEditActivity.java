// Stand-in for the mPaaS beehive photo editor screen: no editor here, so it tells the context's
// edit listener that the edit was cancelled and closes.
package com.alipay.mobile.beehive.photo.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.beehive.photo.data.PhotoContext;

public class PhotoEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("contextIndex");
        if (key != null) {
            PhotoContext context = PhotoContext.get(key);
            if (context.editListener != null) {
                context.editListener.onEditCanceled(context.editPhotoInfo);
            }
        }
        finish();
    }
}
