// Stand-in for the mPaaS multimedia SDK's file service: downloads a request's cloud id to its save path on a background
// thread, telling the listener start, progress and the end (finished, or error with code 1). An http(s) cloud id is
// fetched from that URL, any other from the multimedia server (<server>file/<id>). The server is a setting: the system
// property "multimedia.url", the manifest's <meta-data android:name="multimedia.url">, else this machine
// (http://127.0.0.1:8080/). Without a save path the file goes to the app's cache (multimedia/<md5 of the cloud id>); a
// running transfer can be cancelled by its task id, and the last task of a cloud id can be looked up.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public class MultimediaFileService {
    private static final String SERVER_KEY = "multimedia.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";
    private final Map<String, Thread> running = new ConcurrentHashMap<>();
    private final Map<String, APMultimediaTaskModel> byCloudId = new ConcurrentHashMap<>();

    /** business names the caller's area; it does not change the transfer. */
    public APMultimediaTaskModel downLoad(APFileReq req, APFileDownCallback callback, String business) {
        if (req.getSavePath() == null) {
            File dir = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir(), "multimedia");
            dir.mkdirs();
            req.setSavePath(new File(dir, MD5Util.getMD5String(String.valueOf(req.getCloudId()))).getPath());
        }
        return downLoad(req, callback);
    }

    public void cancelLoad(String taskId) {
        Thread thread = taskId == null ? null : running.remove(taskId);
        if (thread != null) {
            thread.interrupt();
        }
    }

    public APMultimediaTaskModel getLoadTaskStatusByCloudId(String cloudId) {
        return cloudId == null ? null : byCloudId.get(cloudId);
    }

    public APMultimediaTaskModel downLoad(final APFileReq req, final APFileDownCallback callback) {
        final APMultimediaTaskModel task = new APMultimediaTaskModel();
        task.setCloudId(req.getCloudId());
        task.setTaskId(UUID.randomUUID().toString());
        if (req.getCloudId() != null) {
            byCloudId.put(req.getCloudId(), task);
        }
        Thread worker = new Thread(() -> {
            if (callback != null) {
                callback.onDownloadStart(task);
            }
            File target = new File(req.getSavePath());
            File part = new File(req.getSavePath() + ".part");
            try {
                String cloudId = req.getCloudId();
                String url = cloudId.startsWith("http://") || cloudId.startsWith("https://") ? cloudId
                        : serverUrl("file", cloudId).toString();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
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
            running.remove(task.getTaskId());
        }, "multimedia-download");
        running.put(task.getTaskId(), worker);
        worker.start();
        return task;
    }

    /** The multimedia server's address with these path segments added. */
    static HttpUrl serverUrl(String... segments) {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        HttpUrl.Builder builder = HttpUrl.get(ReadSettingServerUrl.setting(context, SERVER_KEY, DEFAULT_SERVER_URL)).newBuilder();
        for (String segment : segments) {
            builder.addPathSegment(segment);
        }
        return builder.build();
    }
}
