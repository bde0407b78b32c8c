// Stand-in for the H5 container's record of a page: its app, version, URL and load times.
package com.alipay.mobile.h5container.api;

public class H5PageData {

    private String appId;
    private String appVersion;
    private String pageUrl;
    private long start;
    private long firstVisuallyRender;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getFirstVisuallyRender() {
        return firstVisuallyRender;
    }

    public void setFirstVisuallyRender(long firstVisuallyRender) {
        this.firstVisuallyRender = firstVisuallyRender;
    }
}
