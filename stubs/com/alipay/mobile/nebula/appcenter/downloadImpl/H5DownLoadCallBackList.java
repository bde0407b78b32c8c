// Stand-in for the H5 container's running downloads: callbacks that join a download already under way.
package com.alipay.mobile.nebula.appcenter.downloadImpl;

import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5DownLoadCallBackList {

    private static final Map<String, List<H5DownloadCallback>> TASKS = new HashMap<>();

    public static synchronized boolean isDownloadTaskExists(String url) {
        return url != null && TASKS.containsKey(url);
    }

    public static synchronized void registerCallback(String url, H5DownloadCallback callback) {
        if (url == null || callback == null) {
            return;
        }
        List<H5DownloadCallback> list = TASKS.get(url);
        if (list == null) {
            list = new ArrayList<>();
            TASKS.put(url, list);
        }
        list.add(callback);
    }

    /** Ends the download of the URL: every joined callback hears failure (savePath null) or the saved file. */
    public static void finish(String url, H5DownloadRequest request, String savePath, int errorCode, String errorMsg) {
        List<H5DownloadCallback> list;
        synchronized (H5DownLoadCallBackList.class) {
            list = TASKS.remove(url);
        }
        if (list == null) {
            return;
        }
        for (H5DownloadCallback callback : list) {
            if (savePath != null) {
                callback.onFinish(request, savePath);
            } else {
                callback.onFailed(request, errorCode, errorMsg);
            }
        }
    }
}
