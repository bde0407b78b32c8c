// Stand-in for mPaaS Nebula's callback of downloading an offline package.
package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;

public abstract class MpaasNebulaDownloadCallback extends H5DownloadCallback {
}
