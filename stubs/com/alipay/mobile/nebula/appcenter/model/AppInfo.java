// Stand-in for the H5 container's record of one offline package (app id, version, host, entry page, package URL).
package com.alipay.mobile.nebula.appcenter.model;

public class AppInfo {
    public String app_id;
    public String version;
    public String vhost;
    public String main_url;
    public String package_url;
    public String name;
}
