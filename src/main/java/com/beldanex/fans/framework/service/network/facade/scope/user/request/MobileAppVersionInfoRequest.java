/*
 * Client app and OS versions sent to appVersionInfo to check for updates.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileAppVersionInfoRequest implements Serializable {

  public String appVersion;

  public String osVersion;
}
