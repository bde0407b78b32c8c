/*
 * Carries seven public string fields on top of the shared base result, each left null until
 * something assigns it.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class AppVersionInfoResult extends MobileBaseResult implements Serializable {

    public String packageUrl;

    public String baseOsVersion;

    public String latestVersion;

    public String originalAppVersion;

    public String updateDescription;

    public String updateCover;

    public String mode;
}
