// Stand-in for the mPaaS beehive remote photo grid: an empty grid (no remote photo source here).
package com.alipay.mobile.beehive.photo.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.GridView;

import com.alipay.mobile.beehive.photo.data.PhotoRpcRunnable;

public class RemotePhotoGridView extends GridView {
    public RemotePhotoGridView(Context context, AttributeSet attrs, PhotoRpcRunnable callback,
                               PhotoRpcRunnable rpcMonitor, Bundle extras) {
        super(context, attrs);
    }
}
