// Stand-in for the mPaaS multimedia image service: loads a local image file (scaled down to the
// requested size) and hands it to the request's displayer (and its bytes to the callback when asked);
// remote images and uploads are unavailable here, so their callback gets an error.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class MultimediaImageService {
    public void loadImage(APImageLoadRequest req, String bizType) {
        APImageDownloadRsp rsp = new APImageDownloadRsp();
        rsp.source = req.path;
        String path = req.path == null ? null : req.path.replaceFirst("^file://", "");
        if (path == null || !new File(path).isFile()) {
            if (req.callback != null) {
                req.callback.onError(rsp, new IOException("image download unavailable: " + req.path));
            }
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (req.width > 0 && req.height > 0
                && (bounds.outWidth / (options.inSampleSize * 2) >= req.width
                || bounds.outHeight / (options.inSampleSize * 2) >= req.height)) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            if (req.callback != null) {
                req.callback.onError(rsp, new IOException("not an image: " + req.path));
            }
            return;
        }
        if (req.withImageDataInCallback) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, req.getQuality() > 0 ? req.getQuality() : 80, out);
            rsp.imageData = out.toByteArray();
        }
        if (req.callback != null) {
            req.callback.onSucc(rsp);
        }
        if (req.displayer != null) {
            req.displayer.display(null, new BitmapDrawable(null, bitmap), req.path);
        }
    }

    /** The same load, asked for by path, options and callback. */
    public void loadImage(String path, ImageView imageView, DisplayImageOptions options,
            APImageDownLoadCallback callback, String bizType) {
        APImageLoadRequest req = new APImageLoadRequest();
        req.path = path;
        req.width = options.width;
        req.height = options.height;
        req.displayer = options.displayer;
        req.callback = callback;
        loadImage(req, bizType);
    }

    /** No upload service here: the callback hears an error. */
    public void uploadImage(APImageUpRequest req, String bizType) {
        if (req.callback != null) {
            APImageUploadRsp rsp = new APImageUploadRsp();
            rsp.setRetmsg(new APImageRetMsg(-1, "image upload unavailable"));
            req.callback.onError(rsp, new IOException("image upload unavailable"));
        }
    }
}
