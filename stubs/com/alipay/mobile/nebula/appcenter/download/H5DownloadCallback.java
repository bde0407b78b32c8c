// Stand-in for the H5 container's callback of an offline-package download.
package com.alipay.mobile.nebula.appcenter.download;

public abstract class H5DownloadCallback {

    public void onPrepare(H5DownloadRequest request) {
    }

    public void onCancel(H5DownloadRequest request) {
    }

    public void onFailed(H5DownloadRequest request, int errorCode, String errorMsg) {
    }

    public void onFinish(H5DownloadRequest request, String savePath) {
    }
}
