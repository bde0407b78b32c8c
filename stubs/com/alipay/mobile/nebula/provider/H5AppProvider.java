// Stand-in for the H5 container's offline-package provider: what apps are known, downloaded and installed.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.callback.H5AppInstallCallback;

public interface H5AppProvider {

    AppInfo getAppInfo(String appId);

    String getVersion(String appId);

    boolean isInstalled(String appId, String version);

    boolean isAvailable(String appId, String version);

    void installApp(String appId, String version, H5AppInstallCallback callback);

    void downloadApp(String appId, String version, H5DownloadCallback callback);
}
