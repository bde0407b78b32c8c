// Stand-in for the mPaaS beehive PhotoBrowseView: shows the first photo of the PhotoContext that
// its bundle names, when it is a local file (no pinch zoom, no remote loading here).
package com.alipay.mobile.beehive.photo.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alipay.mobile.beehive.photo.data.PhotoContext;

import java.util.List;

public class PhotoBrowseView extends ImageView {
    public PhotoBrowseView(Context context) {
        super(context);
    }

    public PhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBundle(Bundle bundle) {
        List<?> photos = PhotoContext.get(bundle.getString("contextIndex")).photoList;
        if (photos == null || photos.isEmpty()) {
            return;
        }
        String path = ((com.alipay.mobile.beehive.photo.data.PhotoItem) photos.get(0)).getPhotoPath();
        if (path != null) {
            setImageBitmap(BitmapFactory.decodeFile(path.replaceFirst("^file://", "")));
        }
    }
}
