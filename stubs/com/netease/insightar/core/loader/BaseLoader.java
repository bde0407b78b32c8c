// Stand-in for the InsightAR SDK's loader of content from its AR service: keeps the data, download
// and unzip callbacks. The service is not reached here, so a load answers with a network error.
package com.netease.insightar.core.loader;

import android.content.Context;

import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;

public class BaseLoader {
    public static final int ERROR_UNAVAILABLE = -1;
    protected static final String UNAVAILABLE = "ar service unavailable";

    protected final Context context;
    protected OnArInsightNetworkDataObtainCallback dataCallback;
    protected AbsArInsightDownloadAndDecompress downloadCallback;
    protected AbsArInsightDownloadAndDecompress unzipCallback;

    public BaseLoader(Context context) {
        this.context = context;
    }

    public void setCallbacks(OnArInsightNetworkDataObtainCallback dataCallback,
                             AbsArInsightDownloadAndDecompress downloadCallback,
                             AbsArInsightDownloadAndDecompress unzipCallback) {
        this.dataCallback = dataCallback;
        this.downloadCallback = downloadCallback;
        this.unzipCallback = unzipCallback;
    }

    public void load() {
        load(null);
    }

    public void load(String id) {
        if (dataCallback != null) {
            dataCallback.onNetworkDataError(ERROR_UNAVAILABLE, UNAVAILABLE);
        }
    }

    /** Tells the download callback that the download of a resource cannot start. */
    protected void failDownload(String resId) {
        if (downloadCallback != null) {
            downloadCallback.onDownloadError(resId, ERROR_UNAVAILABLE, UNAVAILABLE);
        }
    }
}
