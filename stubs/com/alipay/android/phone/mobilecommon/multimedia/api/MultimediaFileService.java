// Stand-in for the mPaaS multimedia file service. A cloud id that is an http(s) URL is fetched on a
// background thread into the app's cache (multimedia/<md5 of the id>); other cloud ids (files of the
// maker's cloud) answer an error, as does a failed fetch. Transfers can be cancelled by task id.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.common.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MultimediaFileService {
    private final Context context;
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Map<String, Future<?>> running = new ConcurrentHashMap<>();
    private final Map<String, APMultimediaTaskModel> byCloudId = new ConcurrentHashMap<>();

    public MultimediaFileService(Context context) {
        this.context = context;
    }

    public APMultimediaTaskModel downLoad(final APFileReq req, final APFileDownCallback callback, String business) {
        final APMultimediaTaskModel task = new APMultimediaTaskModel();
        task.setTaskId(UUID.randomUUID().toString());
        final String cloudId = req.getCloudId();
        if (cloudId != null) byCloudId.put(cloudId, task);
        running.put(task.getTaskId(), pool.submit(() -> {
            APFileDownloadRsp rsp = new APFileDownloadRsp();
            rsp.setFileReq(req);
            try {
                if (cloudId == null || !(cloudId.startsWith("http://") || cloudId.startsWith("https://"))) {
                    throw new IOException("cloud file unavailable: " + cloudId);
                }
                if (callback != null) callback.onDownloadStart(task);
                File dir = new File(context.getCacheDir(), "multimedia");
                dir.mkdirs();
                File out = new File(dir, MD5Util.getMD5String(cloudId));
                fetch(cloudId, req.getTimeout(), out);
                req.setSavePath(out.getPath());
                rsp.setRetCode(0);
                if (callback != null) callback.onDownloadFinished(task, rsp);
            } catch (IOException e) {
                rsp.setRetCode(1);
                rsp.setMsg(e.getMessage());
                if (callback != null) callback.onDownloadError(task, rsp);
            } finally {
                running.remove(task.getTaskId());
            }
        }));
        return task;
    }

    private static void fetch(String url, int timeout, File out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (timeout > 0) {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
        }
        try {
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
            }
        } finally {
            conn.disconnect();
        }
    }

    public void cancelLoad(String taskId) {
        Future<?> f = taskId == null ? null : running.remove(taskId);
        if (f != null) f.cancel(true);
    }

    public APMultimediaTaskModel getLoadTaskStatusByCloudId(String cloudId) {
        return cloudId == null ? null : byCloudId.get(cloudId);
    }
}
