/*
 * Sent to appVersionInfo with the OS and app version strings.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

/**
 * 版本更新Request
 */
public class MobileAppVersionInfoRequest implements Serializable {
    public String osVersion;
    public String appVersion;
}
