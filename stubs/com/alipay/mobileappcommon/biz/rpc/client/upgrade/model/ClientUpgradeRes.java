// Stand-in for the mPaaS upgrade service's answer: status, newest version, notes and package URL.
package com.alipay.mobileappcommon.biz.rpc.client.upgrade.model;

public class ClientUpgradeRes {
    public int resultStatus;
    public String newestVersion;
    public String guideMemo;
    public String memo;
    public String downloadURL;
}
