// Stand-in for the mPaaS multimedia image service: loads an image file (scaled down to the requested
// size) and hands it to the request's displayer (and its bytes to the callback when asked); a URL or
// cloud id is first fetched by the file service into the app's cache. Uploads post the image file or
// bytes (form part "file") to the multimedia server's <server>file (see MultimediaFileService), whose
// JSON answer {"id", "url"} becomes the response's cloud id and public URL. A failed load or upload
// reaches the callback as an error with code 1; a failed load also reaches the displayer, on the main
// thread, as a null drawable.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.android.phone.mobilecommon.multimedia.utils.Utils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultimediaImageService {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType BYTES = MediaType.get("application/octet-stream");

    public void loadImage(final APImageLoadRequest req, String bizType) {
        String path = req.path == null ? null : req.path.replaceFirst("^file://", "");
        if (path != null && !path.startsWith("/")) {
            final APFileReq fileReq = new APFileReq();
            fileReq.setCloudId(path);
            Utils.getService(MultimediaFileService.class).downLoad(fileReq, new APFileDownCallback() {
                @Override
                public void onDownloadStart(APMultimediaTaskModel task) {
                }

                @Override
                public void onDownloadProgress(APMultimediaTaskModel task, int percent, long done, long total) {
                }

                @Override
                public void onDownloadBatchProgress(APMultimediaTaskModel task, int index, int count, long done, long total) {
                }

                @Override
                public void onDownloadFinished(APMultimediaTaskModel task, APFileDownloadRsp rsp) {
                    new Handler(Looper.getMainLooper()).post(() -> load(req, fileReq.getSavePath()));
                }

                @Override
                public void onDownloadError(APMultimediaTaskModel task, APFileDownloadRsp rsp) {
                    fail(req, rsp.getMsg());
                }
            }, bizType);
            return;
        }
        load(req, path);
    }

    private void fail(APImageLoadRequest req, String msg) {
        if (req.callback != null) {
            APImageDownloadRsp rsp = new APImageDownloadRsp();
            rsp.source = req.path;
            rsp.setRetmsg(new APImageRetMsg(1, msg));
            req.callback.onError(rsp, new IOException(msg));
        }
        if (req.displayer != null) {
            new Handler(Looper.getMainLooper()).post(() -> req.displayer.display(null, null, req.path));
        }
    }

    private void load(APImageLoadRequest req, String path) {
        APImageDownloadRsp rsp = new APImageDownloadRsp();
        rsp.source = req.path;
        if (path == null || !new File(path).isFile()) {
            fail(req, "no image file: " + req.path);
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
            fail(req, "not an image: " + req.path);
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
        // The imageView argument is never used here: the image reaches only the options'
        // displayer, with a null target view, whereas the mPaaS service shows the loaded image in
        // the given view.
        APImageLoadRequest req = new APImageLoadRequest();
        req.path = path;
        req.width = options.width;
        req.height = options.height;
        req.displayer = options.displayer;
        req.callback = callback;
        loadImage(req, bizType);
    }

    public void uploadImage(APImageUpRequest req, String bizType) {
        APMultimediaTaskModel task = new APMultimediaTaskModel();
        task.setTaskId(UUID.randomUUID().toString());
        APImageUploadRsp rsp = new APImageUploadRsp();
        rsp.setTaskStatus(task);
        if (req.callback != null) {
            req.callback.onStartUpload(task);
        }
        try {
            RequestBody image = req.fileData != null ? RequestBody.create(req.fileData, BYTES)
                    : RequestBody.create(new File(req.path), BYTES);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", req.path == null ? "image" : new File(req.path).getName(), image).build();
            Request request = new Request.Builder().url(MultimediaFileService.serverUrl("file")).post(body).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                JSONObject answer = JSON.parseObject(response.body().string());
                task.setCloudId(answer.getString("id"));
                rsp.setPublicUrl(answer.getString("url"));
            }
        } catch (Exception e) {
            rsp.setRetmsg(new APImageRetMsg(1, String.valueOf(e.getMessage())));
            if (req.callback != null) {
                req.callback.onError(rsp, e);
            }
            return;
        }
        if (req.callback != null) {
            req.callback.onSuccess(rsp);
        }
    }
}
