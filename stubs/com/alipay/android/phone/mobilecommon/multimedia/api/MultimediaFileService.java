// Stand-in for the mPaaS multimedia SDK's file service: downloads a request's URL (its cloud id) to its save path on a
// background thread, telling the listener start, progress and the end (finished, or error with code 1).
package com.alipay.android.phone.mobilecommon.multimedia.api;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultimediaFileService {

    public APMultimediaTaskModel downLoad(final APFileReq req, final APFileDownCallback callback) {
        final APMultimediaTaskModel task = new APMultimediaTaskModel();
        task.setCloudId(req.getCloudId());
        new Thread(() -> {
            if (callback != null) {
                callback.onDownloadStart(task);
            }
            File target = new File(req.getSavePath());
            File part = new File(req.getSavePath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(req.getCloudId()).openConnection();
                connection.setConnectTimeout(req.getTimeout());
                connection.setReadTimeout(req.getTimeout());
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (callback != null && total > 0) {
                            callback.onDownloadProgress(task, (int) (done * 100 / total), done, total);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (!part.renameTo(target)) {
                    throw new java.io.IOException("cannot save " + target);
                }
                if (callback != null) {
                    callback.onDownloadFinished(task, new APFileDownloadRsp(0, "OK", req));
                }
            } catch (Exception e) {
                part.delete();
                if (callback != null) {
                    callback.onDownloadError(task, new APFileDownloadRsp(1, String.valueOf(e.getMessage()), req));
                }
            }
        }, "multimedia-download").start();
        return task;
    }
}
