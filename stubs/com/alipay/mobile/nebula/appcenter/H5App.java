// Stand-in for the H5 container's handle of one offline package: its record and where it downloads from.
package com.alipay.mobile.nebula.appcenter;

import com.alipay.mobile.nebula.appcenter.model.AppInfo;

public class H5App {

    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getDownloadUrl() {
        return appInfo != null ? appInfo.package_url : null;
    }
}
